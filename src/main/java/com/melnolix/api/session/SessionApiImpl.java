/*
 * Sends session requests through HttpEngine and turns each reply into a model object. Every method
 * follows the same path. It builds the form parameters, calls postHandle or deleteHandle, reads
 * the body once as a string and logs it. On a 2xx status it deserializes the success type.
 * Otherwise it copies code and message from the error BaseModel and marks the result with
 * isSuccess false. An IOException yields null, which callers must handle apart from a refused
 * request.
 */
package com.melnolix.api.session;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.melnolix.api.net.HttpEngine;
import com.melnolix.model.BaseModel;
import com.melnolix.model.base.BaseValid;
import com.melnolix.model.user.User;
import com.melnolix.utils.JsonUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class SessionApiImpl implements SessionApi {
    /**
     * Taken from HttpEngine.getInstance() when the object is built and used for every request it
     * makes.
     */
    private HttpEngine httpEngine = HttpEngine.getInstance();

    @Override
    public BaseModel sendAuthToken(String phoneNum, String sendType) {
        BaseModel retModel = null;
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("cell_phone", phoneNum);
        paramMap.put("type", sendType);
        Type type = new TypeToken<BaseModel>() {
        }.getType();
        try {
            Response response = httpEngine.postHandle(paramMap, "send_auth_token", "");
            // The body is read into a string once, before the status check, because both branches
            // parse the same text.
            String body = response.body().string();
            Log.v("apitrace", "body -> " + body);

            if (response.isSuccessful()) {
                retModel = JsonUtils.deserialize(body, type);
            } else {
                // Error bodies are parsed as a BaseModel too; an empty or non-JSON body gives an
                // empty one.
                retModel = JsonUtils.deserializeError(body);
                // Set to false so callers can tell a refused request from a 2xx reply, whatever
                // the error body held.
                retModel.setIsSuccess(false);
            }
        } catch (IOException e) {
            // Null marks an IOException from the request or the body read, as opposed to an error
            // status handled above.
            retModel = null;
        }
        return retModel;
    }

    @Override
    public User login(String phoneNum, String authToken, String password) {
        User retUser = null;
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("cell_phone", phoneNum);
        // A non-null, non-empty authToken is sent and the password is left out; otherwise only the
        // password is sent. For example, authToken "" with password "pw" posts cell_phone and
        // password.
        if (authToken != null && !"".equals(authToken)) {
            paramMap.put("auth_token", authToken);
        } else {
            paramMap.put("password", password);
        }
        Type type = new TypeToken<User>() {
        }.getType();
        try {
            Response response = httpEngine.postHandle(paramMap, "sessions", "");
            String body = response.body().string();
            Log.v("apitrace", "body -> " + body);

            if (response.isSuccessful()) {
                retUser = JsonUtils.deserialize(body, type);
            } else {
                // The error body is parsed as a BaseModel, and its code and message are copied
                // onto a fresh User so callers always receive the User type.
                BaseModel baseModel = JsonUtils.deserializeError(body);
                retUser = new User();
                retUser.setCode(baseModel.getCode());
                retUser.setMessage(baseModel.getMessage());
                retUser.setIsSuccess(false);
            }
        } catch (IOException e) {
            retUser = null;
        }
        return retUser;
    }

    @Override
    public BaseModel resetPassword(String phoneNum, String authToken, String password, String confirmPassword) {
        BaseModel retModel = null;
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("cell_phone", phoneNum);
        // No field is checked at this layer; the presenter validates the input before calling.
        paramMap.put("auth_token", authToken);
        paramMap.put("password", password);
        paramMap.put("password_confirmation", confirmPassword);
        Type type = new TypeToken<BaseModel>() {
        }.getType();
        try {
            Response response = httpEngine.postHandle(paramMap, "users/reset_password", "");
            String body = response.body().string();
            Log.v("apitrace", "body -> " + body);

            if (response.isSuccessful()) {
                retModel = JsonUtils.deserialize(body, type);
            } else {
                retModel = JsonUtils.deserializeError(body);
                retModel.setIsSuccess(false);
            }
        } catch (IOException e) {
            retModel = null;
        }
        return retModel;
    }

    @Override
    public BaseModel logOut(String sessionId, String accessToken) {
        BaseModel retModel = null;
        Type type = new TypeToken<BaseModel>() {
        }.getType();
        try {
            // Logout is a DELETE on the session's own path, for example sessionId 42 gives
            // "sessions/42", with no form parameters and the access token passed to the engine.
            Response response = httpEngine.deleteHandle(null, "sessions/" + sessionId, accessToken);
            String body = response.body().string();
            Log.v("apitrace", "body -> " + body);

            if (response.isSuccessful()) {
                retModel = JsonUtils.deserialize(body, type);
            } else {
                retModel = JsonUtils.deserializeError(body);
                retModel.setIsSuccess(false);
            }
        } catch (IOException e) {
            retModel = null;
        }
        return retModel;
    }

    @Override
    public BaseValid checkToken(String cellPhone, String accessToken) {
        BaseValid retModel = null;
        Type type = new TypeToken<BaseValid>() {
        }.getType();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("cell_phone", cellPhone);
        try {
            // The access token is the only credential handed to the engine; no form parameters are
            // posted.
            Response response = httpEngine.postHandle(null, "sessions/access_token/valid", accessToken);
            String body = response.body().string();
            Log.v("apitrace", "body -> " + body);

            if (response.isSuccessful()) {
                retModel = JsonUtils.deserialize(body, type);
            } else {
                // An empty BaseValid is filled from the error parse, the same way login fills a
                // User.
                retModel = new BaseValid();
                BaseModel baseModel = JsonUtils.deserializeError(body);
                retModel.setCode(baseModel.getCode());
                retModel.setMessage(baseModel.getMessage());
                retModel.setIsSuccess(false);
            }
        } catch (IOException e) {
            retModel = null;
        }
        return retModel;
    }
}
