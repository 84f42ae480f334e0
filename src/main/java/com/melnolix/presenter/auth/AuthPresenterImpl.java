/*
 * Validates screen input, runs SessionApi calls inside AsyncTask background work and turns the
 * results into listener callbacks. An input error is reported at once on the calling thread with
 * an ErrorEvent code, and no request is made. Otherwise the request result arrives in
 * onPostExecute on the main thread. There a null model becomes TIME_OUT_EVENT, a success calls
 * onSuccess, and a refusal is mapped from its server code to a fixed message or to UNKNOWN_ERROR.
 * A successful login also hands the user to SharedPreferencesUtil before the listener is told.
 */
package com.melnolix.presenter.auth;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.melnolix.api.ApiError;
import com.melnolix.api.session.SessionApi;
import com.melnolix.api.session.SessionApiImpl;
import com.melnolix.model.BaseModel;
import com.melnolix.model.user.User;
import com.melnolix.presenter.BaseCallBackListener;
import com.melnolix.presenter.ErrorEvent;
import com.melnolix.utils.SharedPreferencesUtil;

public class AuthPresenterImpl implements AuthPresenter {
    private Context mContext;
    /**
     * Created in the constructor and shared by all four actions; its calls block on the network,
     * so they run only inside doInBackground.
     */
    private SessionApi mSessionApi;
    private SharedPreferencesUtil spUtil;

    /**
     * The context is kept for SharedPreferencesUtil, and each presenter creates its own
     * SessionApiImpl.
     */
    public AuthPresenterImpl(Context context) {
        mContext = context;
        mSessionApi = new SessionApiImpl();
        spUtil = new SharedPreferencesUtil(mContext);
    }

    @Override
    public void sendAuthToken(final String phoneNum, final int pageType, final BaseCallBackListener<BaseModel> listener) {
        // A null or empty number fails with PARAM_NULL before any parsing.
        if (TextUtils.isEmpty(phoneNum)) {
            listener.onFailure(ErrorEvent.PARAM_NULL, "您的手机号码不能为空");
        } else {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // The number is parsed with CN as the default region, so a number with no country
                // prefix is read as a Chinese number. A parse exception and an invalid number both
                // give PARAM_ILLEGAL and stop here.
                Phonenumber.PhoneNumber chNumberProto = phoneUtil.parse(phoneNum, "CN");
                if (!phoneUtil.isValidNumber(chNumberProto)) {
                    listener.onFailure(ErrorEvent.PARAM_ILLEGAL, "您的手机号码格式有误");
                    return;
                }
            } catch (NumberParseException e) {
                listener.onFailure(ErrorEvent.PARAM_ILLEGAL, "您的手机号码格式有误");
                return;
            }

            // Only pageType 3 asks for a reset code; every other value, such as 1 or 2, sends type
            // login.
            String sendTypeTemp = "login";    // 默认是登陆
            if (pageType == 3) {
                sendTypeTemp = "reset";
            }
            final String fSendType = sendTypeTemp;

            // A new task is created for each call and executed once; its callbacks use the final
            // parameters and the chosen send type.
            new AsyncTask<Void, Void, BaseModel>() {
                @Override
                protected BaseModel doInBackground(Void... params) {
                    return mSessionApi.sendAuthToken(phoneNum, fSendType);
                }

                @Override
                protected void onPostExecute(final BaseModel baseModel) {
                    if (baseModel != null) {
                        if (baseModel.isSuccess()) {
                            // The server model is not passed on, so a success carries null.
                            listener.onSuccess(null);
                        } else {
                            // 40044 gets its own message; any other or missing code is UNKNOWN_ERROR.
                            if ("40044".equals(baseModel.getCode())) {
                                baseModel.setMessage("该手机号未注册");
                                listener.onFailure(baseModel.getCode(), baseModel.getMessage());
                            } else {
                                listener.onFailure(ApiError.UNKNOWN_ERROR, ApiError.UNKNOWN_ERROR_MSG);
                            }
                        }
                    } else {
                        // A null model means SessionApi caught an IOException, and it is reported
                        // as a timeout whatever the cause was.
                        listener.onFailure(ApiError.TIME_OUT_EVENT, ApiError.TIME_OUT_EVENT_MSG);
                    }
                }
            }.execute();
        }
    }

    @Override
    public void login(final String phoneNum, final String authToken, final String password, final int pageType, final BaseCallBackListener<User> listener) {
        // 手机号码输入有误
        if (TextUtils.isEmpty(phoneNum)) {
            listener.onFailure(ErrorEvent.PARAM_NULL, "您的手机号码不能为空");
        } else {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                Phonenumber.PhoneNumber chNumberProto = phoneUtil.parse(phoneNum, "CN");
                if (!phoneUtil.isValidNumber(chNumberProto)) {
                    listener.onFailure(ErrorEvent.PARAM_ILLEGAL, "您的手机号码格式有误");
                    return;
                }
            } catch (NumberParseException e) {
                listener.onFailure(ErrorEvent.PARAM_ILLEGAL, "您的手机号码格式有误");
                return;
            }

            // pageType 1 is the SMS-code login and needs authToken; any other value needs a
            // password.
            if (pageType == 1) {
                if (TextUtils.isEmpty(authToken)) {
                    listener.onFailure(ErrorEvent.PARAM_NULL, "您的短信验证码不能为空");
                    return;
                }
            } else {
                if (TextUtils.isEmpty(password)) {
                    listener.onFailure(ErrorEvent.PARAM_NULL, "您的密码不能为空");
                    return;
                }
            }

            new AsyncTask<Void, Void, User>() {
                @Override
                protected User doInBackground(Void... params) {
                    // Only the credential of the chosen page is passed, and the other becomes an
                    // empty string, which SessionApiImpl.login uses to pick the field it sends.
                    // For example, pageType 1 with code 123456 posts auth_token, and pageType 2
                    // posts password.
                    return mSessionApi.login(phoneNum, pageType == 1 ? authToken : "", pageType == 2 ? password : "");
                }

                @Override
                protected void onPostExecute(final User user) {
                    if (user != null) {
                        if (user.isSuccess()) {
                            // The user is handed to spUtil before onSuccess runs, so code in the
                            // listener finds it already stored.
                            spUtil.setUser(user);
                            listener.onSuccess(user);
                        } else {
                            // 40001 means a wrong credential and its message follows the page
                            // type; any code other than 40001 and 40044, or none, is UNKNOWN_ERROR.
                            if ("40001".equals(user.getCode())) {
                                user.setMessage(pageType == 1 ? "短信验证码错误" : "密码错误");
                                listener.onFailure(user.getCode(), user.getMessage());
                            } else if ("40044".equals(user.getCode())) {
                                user.setMessage("当前用户不存在");
                                listener.onFailure(user.getCode(), user.getMessage());
                            } else {
                                listener.onFailure(ApiError.UNKNOWN_ERROR, ApiError.UNKNOWN_ERROR_MSG);
                            }
                        }
                    } else {
                        listener.onFailure(ApiError.TIME_OUT_EVENT, ApiError.TIME_OUT_EVENT_MSG);
                    }
                }
            }.execute();
        }
    }

    @Override
    public void resetPassword(final String phoneNum, final String authToken, final String password, final BaseCallBackListener<BaseModel> listener) {
        // 手机号码输入有误
        if (TextUtils.isEmpty(phoneNum)) {
            listener.onFailure(ErrorEvent.PARAM_NULL, "您的手机号码不能为空");
        } else if (TextUtils.isEmpty(authToken)) {
            listener.onFailure(ErrorEvent.PARAM_NULL, "您的短信验证码不能为空");
        } else if (TextUtils.isEmpty(password)) {
            listener.onFailure(ErrorEvent.PARAM_NULL, "您的密码不能为空");
        } else if (password.length() < 6 || password.length() > 20) {
            listener.onFailure(ErrorEvent.PARAM_ILLEGAL, "您的密码格式有误");
        } else {
            new AsyncTask<Void, Void, BaseModel>() {
                @Override
                protected BaseModel doInBackground(Void... params) {
                    // The password is sent again as its own confirmation, since this presenter
                    // method takes the password only once.
                    return mSessionApi.resetPassword(phoneNum, authToken, password, password);
                }

                @Override
                protected void onPostExecute(final BaseModel baseModel) {
                    if (baseModel != null) {
                        if (baseModel.isSuccess()) {
                            listener.onSuccess(null);
                        } else {
                            // 40001 and 40044 get their own messages; other codes are UNKNOWN_ERROR.
                            if ("40001".equals(baseModel.getCode())) {
                                baseModel.setMessage("短信验证码错误");
                                listener.onFailure(baseModel.getCode(), baseModel.getMessage());
                            } else if ("40044".equals(baseModel.getCode())) {
                                baseModel.setMessage("当前用户不存在");
                                listener.onFailure(baseModel.getCode(), baseModel.getMessage());
                            } else {
                                listener.onFailure(ApiError.UNKNOWN_ERROR, ApiError.UNKNOWN_ERROR_MSG);
                            }
                        }
                    } else {
                        listener.onFailure(ApiError.TIME_OUT_EVENT, ApiError.TIME_OUT_EVENT_MSG);
                    }
                }
            }.execute();
        }


    }

    @Override
    public void logOut(final String sessionId, final String accessToken, final BaseCallBackListener<BaseModel> listener) {
        // Logout checks no input; sessionId and accessToken go straight into the request.
        new AsyncTask<Void, Void, BaseModel>() {
            @Override
            protected BaseModel doInBackground(Void... params) {
                return mSessionApi.logOut(sessionId, accessToken);
            }

            @Override
            protected void onPostExecute(final BaseModel baseModel) {
                if (baseModel != null) {
                    // A refused logout is reported as UNKNOWN_ERROR.
                    if (baseModel.isSuccess()) {
                        listener.onSuccess(null);
                    } else {
                        listener.onFailure(ApiError.UNKNOWN_ERROR, ApiError.UNKNOWN_ERROR_MSG);
                    }
                } else {
                    listener.onFailure(ApiError.TIME_OUT_EVENT, ApiError.TIME_OUT_EVENT_MSG);
                }
            }
        }.execute();
    }
}
