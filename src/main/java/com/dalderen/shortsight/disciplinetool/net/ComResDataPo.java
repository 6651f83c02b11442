package com.dalderen.shortsight.disciplinetool.net;

/**
 * The server's reply: errorCode 0 on success, errorMessage otherwise, and the data.
 */
public class ComResDataPo<T> extends BasePo {
    private int errorCode;
    private String errorMessage;
    private T data;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }
}
