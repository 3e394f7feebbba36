package com.tallator.tbm.service;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every server answer: {"resul": "OK"|"KO", "msg": "...", "data": {...}}.
 * The "OK"/"KO" text is turned into a boolean by ConnectionManager's Boolean adapter.
 */
public class BaseResponse<T> {

    @SerializedName("resul")
    private boolean result;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private T data;

    public BaseResponse() {
    }

    public boolean getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
