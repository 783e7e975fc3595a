package com.priravan.market.model;

/**
 * The result of a request: a status code and a message.
 */
public class ResultStateInfo {
    private String message;

    private int status = -1;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
