/*
 * Runs one screen that handles three flows against the same phone-number field: login with an SMS
 * code, login with a password, and resetting a forgotten password. Each click handler changes
 * mPageType and mPageState, then calls refreshViews to set titles, visibility and the main button
 * label from those two values. Network work goes through authPresenter, with a progress dialog
 * held in hhBasePd while a request runs. A successful login opens MyPageActivity and closes this
 * screen. A successful code send starts a 60-step resend countdown driven by CountDownHandler
 * messages.
 */
package com.melnolix.ui.activity.signupLogin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolix.R;
import com.melnolix.model.BaseModel;
import com.melnolix.model.user.User;
import com.melnolix.presenter.BaseCallBackListener;
import com.melnolix.ui.activity.HHBaseActivity;
import com.melnolix.ui.activity.myPage.MyPageActivity;
import com.melnolix.utils.Util;

import java.lang.ref.WeakReference;

public class LoginActivity extends HHBaseActivity {

    private ImageButton mIbtnBack;
    private TextView mTvTitle;
    private EditText mEtPhoneNumber;
    private LinearLayout mLlyVerifyCode;
    private EditText mEtVerifyCode;
    private Button mBtnResend;
    private EditText mEtPassword;
    /**
     * The single action button; what it does depends on the mode and on whether a code has been
     * sent, as decided in the btn_login case of the click listener.
     */
    private Button mButton;
    private TextView mTvChangeLoginType;
    private Button mBtnForgetPassword;
    /**
     * Hidden only in the reset mode; the two login modes show it.
     */
    private View mViewLogin;

    /**
     * Mode 3 is entered only through the forgot-password button and left only through the back
     * button, which returns to mode 2.
     */
    private int mPageType = 1; // 1验证码登录 2密码登录 3忘记密码
    /**
     * Set to 0 whenever mode 3 is entered or left, and to 1 only after a code send succeeds;
     * toggling between modes 1 and 2 leaves it unchanged.
     */
    private int mPageState; // 0可发送验证码 1已发送验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Views must be bound before the listeners and refreshViews touch them, so this order is
        // required.
        initViews();
        initEvents();
        refreshViews();
    }

    private void initViews() {
        mIbtnBack = Util.instance(this).$(this, R.id.ibtn_login_back);
        mTvTitle = Util.instance(this).$(this, R.id.tv_login_title);
        mEtPhoneNumber = Util.instance(this).$(this, R.id.et_login_phone_number);
        mLlyVerifyCode = Util.instance(this).$(this, R.id.lly_login_verify_code);
        mEtVerifyCode = Util.instance(this).$(this, R.id.et_login_verify_code);
        mBtnResend = Util.instance(this).$(this, R.id.btn_login_resend);
        mEtPassword = Util.instance(this).$(this, R.id.et_login_password);
        mButton = Util.instance(this).$(this, R.id.btn_login);
        mTvChangeLoginType = Util.instance(this).$(this, R.id.tv_change_login_type);
        mBtnForgetPassword = Util.instance(this).$(this, R.id.btn_login_forget_pwd);
        mViewLogin = Util.instance(this).$(this, R.id.view_login);
    }

    private void initEvents() {
        mIbtnBack.setOnClickListener(mClickListener);
        mButton.setOnClickListener(mClickListener);
        mBtnResend.setOnClickListener(mClickListener);
        mTvChangeLoginType.setOnClickListener(mClickListener);
        mBtnForgetPassword.setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtn_login_back:

                    // In reset mode, back returns to password login with a fresh state instead of
                    // closing the screen.
                    if (mPageType == 3) {
                        mPageType = 2;
                        mPageState = 0;
                        refreshViews();
                    } else {
                        finish();
                    }

                    break;

                case R.id.btn_login_forget_pwd:

                    // This button is visible only in mode 2, so reset is always entered from
                    // password login.
                    mPageType = 3;
                    mPageState = 0;
                    refreshViews();

                    break;

                case R.id.btn_login_resend:

                    sendAuthToken();

                    break;

                case R.id.btn_login:

                    // Worked cases: mode 1 or 3 with state 0 sends a code; mode 1 with state 1
                    // logs in; mode 2 always logs in regardless of state; mode 3 with state 1
                    // resets the password.
                    if (mPageState == 0 && mPageType != 2) {
                        sendAuthToken();
                    } else {
                        if (mPageType != 3) {
                            login();
                        } else {
                            resetPassword();
                        }
                    }

                    break;

                case R.id.tv_change_login_type:

                    // Only modes 1 and 2 show this toggle, so it flips 1 and 2. mPageState is
                    // kept, so going 1 (code sent) to 2 and back to 1 shows the code field again.
                    mPageType = mPageType == 1 ? 2 : 1;
                    refreshViews();

                    break;
            }
        }
    };

    /**
     * The only place that turns mPageType and mPageState into visibility and text. Every state
     * change above is followed by a call here.
     */
    private void refreshViews() {
        if (this.mPageType == 1) { // 验证码登录

            mTvTitle.setText(R.string.verifyCodeLogin);
            mBtnForgetPassword.setVisibility(View.GONE);
            mEtPassword.setVisibility(View.GONE);
            mViewLogin.setVisibility(View.VISIBLE);
            mTvChangeLoginType.setVisibility(View.VISIBLE);
            mTvChangeLoginType.setText(R.string.usePasswordLogin);

            if (this.mPageState == 0) {
                mLlyVerifyCode.setVisibility(View.GONE);
                mButton.setText(R.string.clickGetVerifyCode);
            } else {
                mLlyVerifyCode.setVisibility(View.VISIBLE);
                mButton.setText(R.string.login);
            }

        } else if (this.mPageType == 2) { // 密码登录

            mTvTitle.setText(R.string.passwordLogin);
            mBtnForgetPassword.setVisibility(View.VISIBLE);
            mEtPassword.setVisibility(View.VISIBLE);
            mViewLogin.setVisibility(View.VISIBLE);
            mTvChangeLoginType.setVisibility(View.VISIBLE);
            mLlyVerifyCode.setVisibility(View.GONE);
            mButton.setText(R.string.login);
            mTvChangeLoginType.setText(R.string.useVerifyCodeLogin);

        } else { // 忘记密码

            mTvTitle.setText(R.string.resetPassword);
            mBtnForgetPassword.setVisibility(View.GONE);
            mViewLogin.setVisibility(View.GONE);
            mTvChangeLoginType.setVisibility(View.GONE);

            if (this.mPageState == 0) {
                mLlyVerifyCode.setVisibility(View.GONE);
                mEtPassword.setVisibility(View.GONE);
                mButton.setText(R.string.clickGetVerifyCode);
            } else {
                mLlyVerifyCode.setVisibility(View.VISIBLE);
                mEtPassword.setVisibility(View.VISIBLE);
                mButton.setText(R.string.sure);
            }
        }
    }

    /**
     * Sends the typed number with the current mode. On success the code field is revealed and the
     * countdown starts. On failure the server message is shown and the state stays 0, so the main
     * button still asks for a code.
     */
    private void sendAuthToken() {
        hhBasePd = ProgressDialog.show(this, null, "验证码发送中，请稍后……");

        authPresenter.sendAuthToken(mEtPhoneNumber.getText().toString(), mPageType, new BaseCallBackListener<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                hhBasePd.dismiss();
                // Switching to state 1 is what makes the next press of the main button log in or
                // reset instead of sending again.
                mPageState = 1;
                refreshViews();
                startCountDown();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                hhBasePd.dismiss();
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void login() {
        hhBasePd = ProgressDialog.show(this, null, "登录中，请稍后……");

        // Phone, code, password and mode are all passed, so both login modes share one call.
        authPresenter.login(mEtPhoneNumber.getText().toString(),
                            mEtVerifyCode.getText().toString(),
                            mEtPassword.getText().toString(),
                            mPageType,
                            new BaseCallBackListener<User>() {
            @Override
            public void onSuccess(User userModel) {
                hhBasePd.dismiss();

                Toast.makeText(mContext, "登录成功！", Toast.LENGTH_SHORT).show();
                // Finishing after opening the next screen keeps back navigation from returning to
                // the login page.
                Intent it = new Intent(mContext, MyPageActivity.class);
                startActivity(it);
                finish();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                hhBasePd.dismiss();
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Resets the password using the phone, the received code and the new password. If that
     * succeeds, it logs in right away with those credentials.
     */
    private void resetPassword() {
        hhBasePd = ProgressDialog.show(this, null, "密码重置中，请稍后……");

        authPresenter.resetPassword(mEtPhoneNumber.getText().toString(),
                mEtVerifyCode.getText().toString(),
                mEtPassword.getText().toString(),
                new BaseCallBackListener<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel baseModel) {

                        // The follow-up login uses mode 2 with an empty code and the newly typed
                        // password.
                        authPresenter.login(mEtPhoneNumber.getText().toString(),
                                            "",
                                            mEtPassword.getText().toString(),
                                            2,
                                            new BaseCallBackListener<User>() {
                            @Override
                            public void onSuccess(User userModel) {
                                // The dialog shown at the start of resetPassword is dismissed only
                                // in these inner callbacks, so it stays up across both requests.
                                hhBasePd.dismiss();

                                Toast.makeText(mContext, "登录成功！", Toast.LENGTH_SHORT).show();
                                Intent it = new Intent(mContext, MyPageActivity.class);
                                startActivity(it);
                                finish();
                            }

                            @Override
                            public void onFailure(String errorEvent, String message) {
                                hhBasePd.dismiss();
                            }
                        });

                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        hhBasePd.dismiss();
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Static and holding only a WeakReference, so queued delayed messages do not keep a finished
     * activity from being collected. What = 1 is a countdown tick and what = 2 ends the countdown.
     */
    static class CountDownHandler extends Handler {
        private final WeakReference<LoginActivity> mActivity;
        public CountDownHandler(LoginActivity activity) {
            mActivity = new WeakReference<LoginActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {

            // Once the activity is gone the reference is empty and the message is dropped, which
            // also ends the tick chain.
            LoginActivity activity = mActivity.get();

            if (activity != null) {
                // Each tick shows the current value, then decrements it. When the value is 59, the
                // button shows 59, sendTime becomes 58 and the next tick is posted one second
                // later. When the shown value is 1, sendTime drops to 0 and message 2 is posted
                // without delay.
                if (msg.what == 1) {
                    activity.mBtnResend.setClickable(false);
                    activity.mBtnResend.setText(activity.sendTime-- + "");

                    if (activity.sendTime > 0) {
                        activity.mHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        activity.mHandler.sendEmptyMessage(2);
                    }

                } else if (msg.what == 2) {
                    // Re-enables the button and restores its resend label.
                    activity.mBtnResend.setClickable(true);
                    activity.mBtnResend.setText(R.string.resend);
                }
            }
        }
    }

    /**
     * Seconds left on the resend countdown, shared by startCountDown and the handler.
     */
    private int sendTime = 60;
    private final CountDownHandler mHandler = new CountDownHandler(this);

    private void startCountDown(){
        // A countdown still running from an earlier send is dropped, so only one tick chain runs.
        mHandler.removeMessages(1);
        sendTime = 60;
        mBtnResend.setClickable(false);
        // The button shows 60 and sendTime becomes 59 before the first tick message is handled.
        mBtnResend.setText(sendTime-- + "");

        // The first tick is posted with no delay. Later ticks are posted one second apart from the
        // handler.
        mHandler.sendEmptyMessage(1);
    }
}
