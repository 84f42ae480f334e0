package com.melnolix.model.user;

/**
 * A login session: its id (used to log out) and the access token.
 */
public class Session {
    private String id;
    /**
     * HttpEngine sends this as the X-Access-Token header. A null or empty token sends no header.
     */
    private String access_token;

    public String getId() {
        return id;
    }

    public String getAccess_token() {
        return access_token;
    }
}
