package com.fenvorix.spk.gankao.model.response;

/**
 * Envelope of the course service: a reply counts when code and status are 10000 and tokenOK is "YES".
 */
public class GankaoBaseModel<T> {

    private int code;
    private int status;
    private String tokenOK;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public String getTokenOK() {
        return tokenOK;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
