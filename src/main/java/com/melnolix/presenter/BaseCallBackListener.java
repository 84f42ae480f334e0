/*
 * Callback pair through which presenters report either a result or an error code with its message.
 */
package com.melnolix.presenter;

public interface BaseCallBackListener<T> {

    void onSuccess(T model);

    void onFailure(String errorCode, String errorInfo);
}
