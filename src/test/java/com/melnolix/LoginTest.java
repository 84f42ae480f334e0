/*
 * Drives the login screens the way a user would, through WelcomeActivity, StartActivity and
 * LoginActivity, with AppTestBase helpers that type, click, wait for toasts and follow started
 * screens. It also calls AuthPresenter directly to check its input rules and how it maps server
 * replies. SMS codes are read back from the server with lastAuthCode, so the tests never hard-code
 * a code. Some tests stop the server, or replace it with gatewayDown, partway through a flow to
 * check the failure messages at that step.
 */
package com.melnolix;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.melnolix.model.BaseModel;
import com.melnolix.model.coach.Coach;
import com.melnolix.model.user.User;
import com.melnolix.presenter.auth.AuthPresenter;
import com.melnolix.ui.activity.WelcomeActivity;
import com.melnolix.ui.activity.myPage.MyPageActivity;
import com.melnolix.ui.activity.signupLogin.LoginActivity;
import com.melnolix.ui.activity.signupLogin.StartActivity;
import com.melnolix.utils.JsonUtils;
import com.melnolix.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 5: the splash's routing, the start screen, SMS-code and password login and the
 * password reset, driven from the screens; then AuthPresenterImpl's checks and server-code messages.
 */
public class LoginTest extends AppTestBase {

    /**
     * Set by openLogin; type reads its fields from this activity, so openLogin must run first.
     */
    private LoginActivity login;

    /**
     * Calls setText directly, so no focus or key events are involved.
     */
    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void openLogin() {
        // An empty intent opens the screen in its default SMS-code mode.
        login = launch(LoginActivity.class, new android.content.Intent());
    }

    @Test
    public void splashWithoutUserOpensStartScreenAfterTwoSecondsWhichLeadsToLogin() {
        // Robolectric gives each test a fresh application, so no user is saved here.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The splash waits 2 seconds. At 1900 ms nothing has started yet, and 100 ms more reaches
        // the 2000 ms mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StartActivity start = open(StartActivity.class);
        click(start.getWindow().getDecorView(), R.id.btn_start_login);
        open(LoginActivity.class);
    }

    @Test
    public void splashWithSavedUserRefreshesCoachAndOpensMyPage() {
        User user = logIn();
        // The saved coach keeps only its id, so the name checked after the splash must come from
        // the refresh the splash performs.
        user.setCoach(JsonUtils.deserialize("{\"id\": \"1\"}", Coach.class));
        new SharedPreferencesUtil(app()).setUser(user);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        open(MyPageActivity.class);
        assertEquals("王教练", new SharedPreferencesUtil(app()).getUser().getCoach().getName());
    }

    @Test
    public void splashFallsBackToStartScreenWhenTheRefreshFails() {
        logIn();
        // A saved user exists but its refresh cannot reach the server, so the splash goes to the
        // start screen instead of My page.
        server.stop();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        open(StartActivity.class);
    }

    @Test
    public void smsCodeLoginSendsCodeCountsDownAndLogsIn() {
        openLogin();
        type(R.id.et_login_phone_number, PHONE);
        click(login.getWindow().getDecorView(), R.id.btn_login);
        // The first click sends the code and reveals the code row. The button text changes to
        // login, and the resend button starts counting down from 59.
        waitFor(() -> login.findViewById(R.id.lly_login_verify_code).getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.login), text(login.getWindow().getDecorView(), R.id.btn_login));
        assertEquals("59", text(login.getWindow().getDecorView(), R.id.btn_login_resend));
        // After 60 seconds the countdown has finished and the button offers to resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(login.getString(R.string.resend), text(login.getWindow().getDecorView(), R.id.btn_login_resend));

        // Picks a code that is sure to differ from the one the server sent.
        type(R.id.et_login_verify_code, "000000".equals(server.lastAuthCode(PHONE)) ? "111111" : "000000");
        click(login.getWindow().getDecorView(), R.id.btn_login);
        waitForToast("短信验证码错误");

        type(R.id.et_login_verify_code, server.lastAuthCode(PHONE));
        click(login.getWindow().getDecorView(), R.id.btn_login);
        open(MyPageActivity.class);
        assertEquals("登录成功！", toast());
        assertEquals("王教练", new SharedPreferencesUtil(app()).getUser().getCoach().getName());
    }

    @Test
    public void smsCodeLoginTellsPhoneProblems() {
        openLogin();
        // Three checks in order: an empty phone, a phone that is too short ("12345"), and a
        // well-formed number the server does not know.
        click(login.getWindow().getDecorView(), R.id.btn_login);
        waitForToast("您的手机号码不能为空");
        type(R.id.et_login_phone_number, "12345");
        click(login.getWindow().getDecorView(), R.id.btn_login);
        waitForToast("您的手机号码格式有误");
        type(R.id.et_login_phone_number, "13912345678");
        click(login.getWindow().getDecorView(), R.id.btn_login);
        waitForToast("该手机号未注册");
    }

    @Test
    public void passwordLoginTellsWrongPasswordAndUnknownUserThenLogsIn() {
        openLogin();
        // Switches to password mode, which changes the title.
        click(login.getWindow().getDecorView(), R.id.tv_change_login_type);
        assertEquals(login.getString(R.string.passwordLogin), text(login.getWindow().getDecorView(), R.id.tv_login_title));
        type(R.id.et_login_phone_number, PHONE);
        type(R.id.et_login_password, "wrong1");
        click(login.getWindow().getDecorView(), R.id.btn_login);
        waitForToast("密码错误");
        // The password field keeps "wrong1" while only the phone changes. The server then reports
        // the unknown user rather than the password.
        type(R.id.et_login_phone_number, "13912345678");
        click(login.getWindow().getDecorView(), R.id.btn_login);
        waitForToast("当前用户不存在");
        type(R.id.et_login_phone_number, PHONE);
        type(R.id.et_login_password, PASSWORD);
        click(login.getWindow().getDecorView(), R.id.btn_login);
        open(MyPageActivity.class);
    }

    @Test
    public void resetPasswordSetsTheNewPasswordAndLogsInWithIt() {
        openLogin();
        View root = login.getWindow().getDecorView();
        click(root, R.id.tv_change_login_type);
        // Reset mode is reached from password mode. Its first click sends a code and reveals the
        // password field.
        click(root, R.id.btn_login_forget_pwd);
        assertEquals(login.getString(R.string.resetPassword), text(root, R.id.tv_login_title));
        type(R.id.et_login_phone_number, PHONE);
        click(root, R.id.btn_login);
        waitFor(() -> login.findViewById(R.id.et_login_password).getVisibility() == View.VISIBLE);
        type(R.id.et_login_verify_code, server.lastAuthCode(PHONE));
        // Five characters are refused by the format check, while "654321" passes.
        type(R.id.et_login_password, "12345");
        click(root, R.id.btn_login);
        waitForToast("您的密码格式有误");
        type(R.id.et_login_password, "654321");
        click(root, R.id.btn_login);
        open(MyPageActivity.class);

        // After the reset, the old password is refused.
        Listener<User> old = new Listener<>();
        app().getAuthPresenter().login(PHONE, "", PASSWORD, 2, old);
        waitFor(() -> old.done);
        assertEquals("密码错误", old.errorInfo);
    }

    @Test
    public void aGatewayErrorPageIsToldAtEachStep() throws Exception {
        openLogin();
        View root = login.getWindow().getDecorView();
        click(root, R.id.tv_change_login_type);
        click(root, R.id.btn_login_forget_pwd);
        type(R.id.et_login_phone_number, PHONE);
        click(root, R.id.btn_login);
        waitFor(() -> login.findViewById(R.id.et_login_password).getVisibility() == View.VISIBLE);
        // The code was sent before the 502 gateway took over, so the error page is met at the
        // reset submit.
        gatewayDown();
        type(R.id.et_login_verify_code, server.lastAuthCode(PHONE));
        type(R.id.et_login_password, "654321");
        click(root, R.id.btn_login);
        waitForToast("请求失败");

        // Back returns to password login. ShadowToast.reset is needed because the previous toast
        // has the same text, and without the reset waitForToast would pass at once.
        click(root, R.id.ibtn_login_back);
        ShadowToast.reset();
        type(R.id.et_login_password, PASSWORD);
        click(root, R.id.btn_login);
        waitForToast("请求失败");

        // Back in reset mode, this click asks for a code, the third step to meet the 502.
        click(root, R.id.btn_login_forget_pwd);
        ShadowToast.reset();
        click(root, R.id.btn_login);
        waitForToast("请求失败");
        // The wait dialog opened for the request must be dismissed when it fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void presenterChecksInputBeforeAnyRequest() {
        AuthPresenter auth = app().getAuthPresenter();
        // With the server stopped, any request would fail with CONNECT_TIME_OUT. The
        // field-specific messages therefore show that the checks run before any request is sent.
        server.stop();
        Listener<User> l = new Listener<>();
        // Login type 1 needs the SMS code and type 2 needs the password, as the two messages show.
        // The listener is reused and its fields are overwritten each time.
        auth.login(PHONE, "", "", 1, l);
        assertEquals("您的短信验证码不能为空", l.errorInfo);
        auth.login(PHONE, "", "", 2, l);
        assertEquals("您的密码不能为空", l.errorInfo);
        auth.login("", "", PASSWORD, 2, l);
        assertEquals("PARAM_NULL", l.errorCode);
        // Eleven characters with a letter count as a malformed phone, not an empty one.
        auth.login("1380013800x", "", PASSWORD, 2, l);
        assertEquals("PARAM_ILLEGAL", l.errorCode);

        Listener<BaseModel> r = new Listener<>();
        auth.resetPassword(PHONE, "", "654321", r);
        assertEquals("您的短信验证码不能为空", r.errorInfo);
        auth.resetPassword(PHONE, "123456", "", r);
        assertEquals("您的密码不能为空", r.errorInfo);
        // A 21-character password fails the format check.
        auth.resetPassword(PHONE, "123456", "123456789012345678901", r);
        assertEquals("您的密码格式有误", r.errorInfo);
    }

    @Test
    public void serverCodesAreTold() {
        AuthPresenter auth = app().getAuthPresenter();
        Listener<BaseModel> r = new Listener<>();
        // No code was requested in this test, and the server's reply is turned into the code-error
        // message. An unregistered phone gives the unknown-user message instead.
        auth.resetPassword(PHONE, "000000", "654321", r);
        waitFor(() -> r.done);
        assertEquals("短信验证码错误", r.errorInfo);
        Listener<BaseModel> unknown = new Listener<>();
        auth.resetPassword("13912345678", "000000", "654321", unknown);
        waitFor(() -> unknown.done);
        assertEquals("当前用户不存在", unknown.errorInfo);
    }

    @Test
    public void unreachableServerIsReportedAsConnectTimeOut() {
        // Three different AuthPresenter calls all map an unreachable server to the same code.
        server.stop();
        Listener<BaseModel> code = new Listener<>();
        app().getAuthPresenter().sendAuthToken(PHONE, 1, code);
        Listener<User> user = new Listener<>();
        app().getAuthPresenter().login(PHONE, "", PASSWORD, 2, user);
        Listener<BaseModel> out = new Listener<>();
        app().getAuthPresenter().logOut("1", "token", out);
        waitFor(() -> code.done && user.done && out.done);
        assertEquals("CONNECT_TIME_OUT", code.errorCode);
        assertEquals("CONNECT_TIME_OUT", user.errorCode);
        assertEquals("CONNECT_TIME_OUT", out.errorCode);
        // Only a non-null message is required here, not a specific text.
        assertNotNull(user.errorInfo);
    }
}
