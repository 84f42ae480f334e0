/*
 * Error codes that presenters report when input is rejected before any request is sent.
 */
package com.melnolix.presenter;

public class ErrorEvent {

    /**
     * 请求参数或响应结果非法
     */
    public static final String PARAM_ILLEGAL = "PARAM_ILLEGAL";

    /**
     * 请求参数或响应结果为空
     */
    public static final String PARAM_NULL = "PARAM_NULL";
}
