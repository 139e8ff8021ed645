package com.renvono.callrecording.pojo;

/**
 * The server's answer: stat 1 on success, else msg tells why; data is the call's own part.
 */
public class Result<T> {
    private int stat;
    private String msg;
    private T data;

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
