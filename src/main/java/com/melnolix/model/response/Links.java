package com.melnolix.model.response;

/**
 * Paging links as absolute URLs; next is empty on the last page.
 */
public class Links {
    private String self;
    /**
     * An absolute URL, so pass it to getHandleByUrl. getHandle would prepend the base address a
     * second time.
     */
    private String next;
    private String previous;

    public String getSelf() {
        return self;
    }

    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }
}
