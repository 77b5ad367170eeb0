/*
 * Carries one string, set at construction and never changed, which alone tells subscribers which
 * event this is.
 */
package com.velsarix.voicesend.entity;

/**
 * EventBus message between screens; subscribers compare getMsg() with the name they react to.
 */
public class FirstEvent {
    private String msg;

    public FirstEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
