/*
 * Before each test, a user is logged in, the saved token is kept for presenter calls, and
 * AddScheduleActivity is opened with its decor view kept for lookups. The wheel helper opens a
 * row's dialog, taps one option, and confirms it. The commit helper taps the commit button and
 * waits for a toast. The first test fills the form in validation order, expects each missing-field
 * message, rates the pending students, and then commits twice. The other tests cover a gateway
 * error page on commit and the rejections inside the date, time and hour dialogs.
 */
package com.melnolix;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.melnolix.model.student.Student;
import com.melnolix.ui.activity.addSchedule.AddScheduleActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 17: adding a schedule event by its pickers, the missing-pick messages and the server's
 * refusals; and the confirm rules of the wheel and time dialogs.
 */
public class AddScheduleTest extends AppTestBase {

    /**
     * The access token from the login, passed to the presenter calls that rate students.
     */
    private String token;
    private AddScheduleActivity screen;
    private View root;

    @Before
    public void openAddSchedule() {
        token = logIn().getSession().getAccess_token();
        screen = launch(AddScheduleActivity.class, new Intent());
        root = screen.getWindow().getDecorView();
    }

    /** Opens a wheel picker and confirms its option at pos. */
    private void pick(int rowId, int pos) {
        click(root, rowId);
        ((ViewGroup) dialogView().findViewById(R.id.wheel_layout)).getChildAt(2 * pos).performClick();
        click(dialogView(), R.id.tv_customer_wheel_sure);
    }

    private void commitAndExpect(String message) {
        click(root, R.id.tv_add_schedule_commit);
        waitForToast(message);
    }

    @Test
    public void eachMissingPickIsToldThenTheEventIsAddedOnceReviewsAreDone() {
        // The expected messages check missing picks in this order: date, time, student count,
        // course, phase.
        commitAndExpect("日期不能为空!");
        pick(R.id.lly_add_schedule_date, 4);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 5);
        // The assertion expects option 4 of the date wheel to be the day five days after today,
        // formatted yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), text(root, R.id.tv_add_schedule_date));
        commitAndExpect("时间不能为空!");
        click(root, R.id.lly_add_schedule_time);
        click(dialogView(), R.id.rly_select_time_morning);
        click(dialogView(), R.id.tv_select_time_sure);
        assertEquals("08:00-12:00", text(root, R.id.tv_add_schedule_time));
        commitAndExpect("学习人数不能为空!");
        pick(R.id.lly_add_schedule_counts, 1);
        // Option 1 of the count wheel is expected to read "2人".
        assertEquals("2人", text(root, R.id.tv_add_schedule_students_count));
        commitAndExpect("学习科目不能为空!");
        pick(R.id.lly_add_schedule_course, 0);
        assertEquals("科目二", text(root, R.id.tv_add_schedule_course));
        commitAndExpect("学习阶段不能为空!");
        pick(R.id.lly_add_schedule_phase, 0);
        assertEquals("新手", text(root, R.id.tv_add_schedule_phase));

        // With every field filled, the server still refuses until each student is rated. The loop
        // upgrades six students one at a time, waiting for each callback before starting the next.
        commitAndExpect("请在未评级课程里给所有学生评级后,再添加课程!");
        for (String student : new String[]{"1", "7", "2", "5", "3", "9"}) {
            Listener<Student> done = new Listener<>();
            app().getCoachPresenter().upgradeStudent("1", student, "0", token, done);
            waitFor(() -> done.done);
        }
        // The first commit succeeds. The identical second commit then collides with the slot it
        // just booked.
        commitAndExpect("课程添加成功");
        commitAndExpect("时间冲突，请选择其他时间!");
    }

    @Test
    public void aGatewayErrorPageOnCommitIsTold() throws Exception {
        for (int row : new int[]{R.id.lly_add_schedule_date, R.id.lly_add_schedule_counts,
                R.id.lly_add_schedule_course, R.id.lly_add_schedule_phase}) {
            // Option 0 is picked in each wheel, so only the time needs the separate dialog.
            pick(row, 0);
        }
        click(root, R.id.lly_add_schedule_time);
        click(dialogView(), R.id.rly_select_time_morning);
        click(dialogView(), R.id.tv_select_time_sure);
        // The gateway is taken down only after the form is filled, so only the commit reply is
        // affected.
        gatewayDown();
        commitAndExpect("请求失败");
    }

    @Test
    public void pickersConfirmOnlyAValidChoice() {
        click(root, R.id.lly_add_schedule_date);
        click(dialogView(), R.id.tv_customer_wheel_sure);
        assertEquals("请选择日期！", toast());
        // Confirming with no date chosen shows a toast and leaves the dialog open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(dialogView(), R.id.tv_customer_wheel_cancel);

        click(root, R.id.lly_add_schedule_time);
        click(dialogView(), R.id.tv_select_time_sure);
        assertEquals("请选择时间段！", toast());
        click(dialogView(), R.id.tv_select_time_modify_noon);
        // The hour dialog is captured once, since dialogView may refer to a different dialog
        // later.
        View hours = dialogView();
        click(hours, R.id.tv_select_sub_time_sure);
        assertEquals("开始时间不能为空", toast());
        click(hours, R.id.tv_select_time_sub_9);
        click(hours, R.id.tv_select_sub_time_sure);
        assertEquals("结束时间不能为空", toast());
        click(hours, R.id.tv_select_sub_time_end_time);
        click(hours, R.id.tv_select_time_sub_9);
        click(hours, R.id.tv_select_sub_time_sure);
        assertEquals("开始时间必须小于结束时间", toast());
        // The dialog title shows unpadded hours, while the confirmed row below is expected
        // zero-padded.
        assertEquals("9:00-9:00", text(hours, R.id.tv_select_sub_time_title));
        click(hours, R.id.tv_select_time_sub_11);
        click(hours, R.id.tv_select_sub_time_sure);
        // A start earlier than the end closes the dialog and fills the time row.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("09:00-11:00", text(root, R.id.tv_add_schedule_time));
    }
}
