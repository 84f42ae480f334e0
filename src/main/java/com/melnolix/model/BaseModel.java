package com.melnolix.model;

import java.io.Serializable;

/**
 * Common reply shape: the server's error code and message, plus a local success flag that is true
 * unless an API call marks the reply as failed.
 */
public class BaseModel implements Serializable {
    private String code;
    private String message;
    /**
     * Gson keeps this initial value when the JSON has no isSuccess key, so parsed replies start as
     * successful.
     */
    private boolean isSuccess = true;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
