/*
 * Gson fills these fields by name from the reply JSON. msg has no getter and shows only through
 * toString.
 */
package com.velsarix.voicesend.entity;

/**
 * The server's answer to an Alipay order request: code 1 and the signed order string.
 */
public class Alipayentity {
    private int code;
    private String msg;
    private String orderString;

    public int getCode() {
        return code;
    }

    public String getOrderString() {
        return orderString;
    }

    @Override
    public String toString() {
        return "Alipayentity{code=" + code + ", msg=" + msg + ", orderString=" + orderString + "}";
    }
}
