/*
 * Declares the session calls the app makes to its server: requesting an SMS code, logging in,
 * resetting a password, logging out and checking an access token.
 */
package com.melnolix.api.session;

import com.melnolix.model.BaseModel;
import com.melnolix.model.base.BaseValid;
import com.melnolix.model.user.User;

public interface SessionApi {
    // 短信验证码
    BaseModel sendAuthToken(String phoneNum, String sendType);

    // 登陆
    User login(String phoneNum, String authToken, String password);

    // 重置密码
    BaseModel resetPassword(String phoneNum, String authToken, String password, String confirmPassword);

    // 登出
    BaseModel logOut(String sessionId, String accessToken);

    // access token 合法性判定
    BaseValid checkToken(String cellPhone, String accessToken);
}
