/*
 * Holds string constants that pair error codes for a connection timeout and an unknown failure
 * with a message string for each.
 */
package com.melnolix.api;

public class ApiError {
    /*
     * 超时错误
     */
    public static final String TIME_OUT_EVENT = "CONNECT_TIME_OUT";

    /*
     * 超时错误的错误消息
     */
    public static final String TIME_OUT_EVENT_MSG = "连接服务器失败";

    /**
     * 未知错误
     * */
    public static final String UNKNOWN_ERROR = "UNKNOWN_ERROR";

    /*
     * 未知错误的错误消息
     */
    public static final String UNKNOWN_ERROR_MSG = "请求失败";
}
