/*
 * Declares the authentication actions a screen triggers: sending an SMS code, logging in,
 * resetting a password and logging out. Each one reports through a BaseCallBackListener, and
 * pageType selects between the code flow and the password flow.
 */
package com.melnolix.presenter.auth;

import com.melnolix.model.BaseModel;
import com.melnolix.model.user.User;
import com.melnolix.presenter.BaseCallBackListener;

public interface AuthPresenter {

    void sendAuthToken(String phoneNum, int pageType, BaseCallBackListener<BaseModel> listener);

    void login(String phoneNum, String authToken, String password, int pageType, BaseCallBackListener<User> callBack);

    void resetPassword(String phoneNum, String authToken, String password, BaseCallBackListener<BaseModel> listener);

    void logOut(String sessionId, String access_token, BaseCallBackListener<BaseModel> listener);
}
