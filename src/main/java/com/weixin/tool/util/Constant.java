/*
 * Mutable statics shared across the process: a new request overwrites the last one, and unset
 * fields read as 0 or null.
 */
package com.weixin.tool.util;

/**
 * The forwarding request handed to the WeChat side: what to do (flagstart), the voice path
 * (sendingtext), how many items per step (powder) and the pause between steps (timeinterval).
 */
public class Constant {
    public static int flagstart;
    public static String sendingtext;
    public static int powder;
    public static int timeinterval;
}
