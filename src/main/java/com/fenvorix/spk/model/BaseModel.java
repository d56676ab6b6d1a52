package com.fenvorix.spk.model;

/**
 * Envelope of every app server answer: {"success":true,"statusCode":1,"message":"","data":…}.
 * A request succeeded when isSuccess() and getStatusCode() == 1; statusCode -101 means the login
 * has expired.
 */
public class BaseModel<T> {

    private int statusCode;
    private String message;
    private boolean success;
    private T data;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
