/*
 * Tests My page after a real login: every test starts from the saved user and a freshly launched
 * MyPageActivity with an empty intent. The tests read the page's views, follow the dialogs and
 * screens that its taps open, and check their contents against the saved user and the server's
 * data. Log-out is checked both against the session API and against what is left in
 * SharedPreferencesUtil. The exit test replaces the JVM's SecurityManager for its duration so that
 * System.exit becomes a catchable exception.
 */
package com.melnolix;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melnolix.api.session.SessionApiImpl;
import com.melnolix.model.BaseModel;
import com.melnolix.model.user.User;
import com.melnolix.ui.activity.addSchedule.ScheduleEventActivity;
import com.melnolix.ui.activity.myPage.FieldMapActivity;
import com.melnolix.ui.activity.myPage.MyPageActivity;
import com.melnolix.ui.activity.signupLogin.StartActivity;
import com.melnolix.ui.activity.studentList.StudentListActivity;
import com.melnolix.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6 to 12 and 18 from My page: the coach's details, fee detail, training field, banner zoom,
 * customer service call, log-out, the bottom bar and the double-Back exit, and the token check.
 */
public class MyPageTest extends AppTestBase {

    private User user;
    private MyPageActivity page;
    private View root;

    @Before
    public void openMyPage() {
        user = logIn();
        page = launch(MyPageActivity.class, new Intent());
        root = page.getWindow().getDecorView();
    }

    @Test
    public void showsTheCoachFromTheSavedUserAndTheConstants() {
        assertEquals("王教练", text(root, R.id.tv_cd_coach_name));
        // Compared with the saved user's bio, not a literal.
        assertEquals(user.getCoach().getBio(), text(root, R.id.tv_my_page_coach_description));
        // The address and the field name share one view, joined by a newline. The field map screen
        // shows them in two separate views.
        assertEquals("北京海淀区西三环北路1号\n海淀训练场", text(root, R.id.tv_my_page_train_location));
        assertEquals("C1", text(root, R.id.tv_my_page_course_type));
        assertEquals("一费制", text(root, R.id.tv_my_page_fee_type));
        assertEquals("李顾问", text(root, R.id.tv_my_page_consultant));
        assertEquals("2800元", text(root, R.id.tv_my_page_total_fee));
        // The banner's ViewPager is the first child of the image-slider container.
        ViewPager banner = (ViewPager) ((ViewGroup) root.findViewById(R.id.is_my_page)).getChildAt(0);
        assertEquals(3, banner.getAdapter().getCount());
    }

    @Test
    public void totalFeeOpensTheCitysCostItemsWithTheTrainingCost() {
        click(root, R.id.rly_my_page_total_fee);
        // The dialog lists the fees 300 + 50 + 500 and the training fee of 2800, which add up to
        // the total of 3650.
        String detail = allText(dialogView());
        assertTrue(detail, detail.contains("报名费 300元") && detail.contains("体检费 50元") && detail.contains("考试费 500元"));
        assertTrue(detail, detail.contains("训练费 2800元") && detail.contains("3650元"));
        // Pay only closes the dialog.
        click(dialogView(), R.id.tv_fee_detail_pay);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void locationOpensTheTrainingField() {
        click(root, R.id.rly_my_page_location);
        View field = open(FieldMapActivity.class).getWindow().getDecorView();
        assertEquals("海淀训练场", text(field, R.id.tv_field_map_name));
        assertEquals("北京海淀区西三环北路1号", text(field, R.id.tv_field_map_address));
    }

    @Test
    public void tappingABannerImageZoomsOnThatImage() {
        ViewPager banner = (ViewPager) ((ViewGroup) root.findViewById(R.id.is_my_page)).getChildAt(0);
        // Switches pages without animation and idles so the page is laid out before its child is
        // clicked.
        banner.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(banner.getChildAt(1).performClick());
        // The zoom viewer opens on the tapped image's index (1) and holds all 3 images.
        ViewPager zoom = (ViewPager) dialogView().findViewById(R.id.vp_zoom_img);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, zoom.getAdapter().getCount());
        assertEquals(1, zoom.getCurrentItem());
    }

    @Test
    public void customerServiceIsCalled() {
        click(root, R.id.tv_my_page_haha_service);
        // The tap starts a direct call intent, not a dialer.
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());
    }

    @Test
    public void logOutEndsTheSessionClearsTheUserAndOpensTheStartScreen() {
        String token = user.getSession().getAccess_token();
        // The token is checked against the session API directly, before and after log-out, to show
        // the server ended the session.
        assertTrue(new SessionApiImpl().checkToken(PHONE, token).isSuccess());
        click(root, R.id.tv_my_page_logout);
        open(StartActivity.class);
        assertNull(new SharedPreferencesUtil(app()).getUser());
        assertFalse(new SessionApiImpl().checkToken(PHONE, token).isSuccess());
    }

    @Test
    public void logOutRefusedByTheServerIsToldAndKeepsTheUser() {
        Listener<BaseModel> elsewhere = new Listener<>();
        // Ending the same session first makes the page's own log-out request fail.
        app().getAuthPresenter().logOut(user.getSession().getId(), user.getSession().getAccess_token(), elsewhere);
        waitFor(() -> elsewhere.done);
        click(root, R.id.tv_my_page_logout);
        waitForToast("请求失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(page.isFinishing());
        // After the failure, the saved token is still the original one.
        assertEquals(user.getSession().getAccess_token(), new SharedPreferencesUtil(app()).getUser().getSession().getAccess_token());
    }

    @Test
    public void aUserWithoutACoachStillGetsThePage() {
        // Saving a user without a coach must not stop the page from building.
        user.setCoach(null);
        new SharedPreferencesUtil(app()).setUser(user);
        View empty = launch(MyPageActivity.class, new Intent()).getWindow().getDecorView();
        assertEquals("退出登录", text(empty, R.id.tv_my_page_logout));
    }

    @Test
    public void bottomBarSwitchesBetweenTheThreeMainScreens() {
        // Each bottom-bar tap finishes the current screen and starts the next one, here in a full
        // cycle back to My page.
        click(root, R.id.lly_student_list);
        assertTrue(page.isFinishing());
        View list = open(StudentListActivity.class).getWindow().getDecorView();
        click(list, R.id.lly_train_time);
        View schedule = open(ScheduleEventActivity.class).getWindow().getDecorView();
        click(schedule, R.id.lly_my_page);
        open(MyPageActivity.class);
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsAndOnceMoreOnlyHints() throws InterruptedException {
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything, including restoring the old manager in finally.
        // checkExit throws with the status so the exit can be caught and checked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The same key event object is dispatched three times.
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            page.dispatchKeyEvent(back);
            assertEquals("再按一次退出程序", toast());
            // Sleeping 2100 ms passes the 2-second window, so the next press counts as a first
            // press again and only shows the hint.
            Thread.sleep(2100);
            page.dispatchKeyEvent(back);
            assertFalse(page.isFinishing());
            // The third press falls within 2 seconds of the second, so the app calls System.exit.
            // fail is reached only if it does not.
            page.dispatchKeyEvent(back);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        // The page is also finishing once the exit has been attempted.
        assertTrue(page.isFinishing());
    }
}
