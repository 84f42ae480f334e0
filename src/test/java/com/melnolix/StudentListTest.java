/*
 * Robolectric tests that log in, launch the student list screen before each test, and drive it
 * through helpers inherited from AppTestBase. Each tab's ListView is found by the activeStudent
 * argument its fragment carries. One test checks the tab counts, paging from 10 to 14 rows and
 * back to 10 after a pull, and a row of the passed tab. Another checks that a failing gateway
 * keeps the loaded rows and starts no activity. The third opens a student's info page from a row
 * and checks its fields and the call intent.
 */
package com.melnolix;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.melnolix.ui.activity.studentList.StudentInfoStageActivity;
import com.melnolix.ui.activity.studentList.StudentListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 13, 14 and 10: the student list's two tabs, paging by next links, pull-to-refresh, and the
 * student info page opened from a row, with its call button.
 */
public class StudentListTest extends AppTestBase {

    private StudentListActivity screen;

    @Before
    public void openStudentList() {
        logIn();
        screen = launch(StudentListActivity.class, new Intent());
    }

    /**
     * Scans the screen's fragments for the one whose activeStudent argument matches, "1" for the
     * current tab and "0" for the passed tab (14 and 4 rows, as the tab titles show), and returns
     * that fragment's list view.
     */
    private ListView list(String activeStudent) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (activeStudent.equals(fragment.getArguments().getString("activeStudent"))) {
                return (ListView) fragment.getView().findViewById(R.id.xlv_student_list);
            }
        }
        // Fails the test outright instead of returning null when no fragment carries that
        // argument.
        throw new AssertionError("no tab " + activeStudent);
    }

    @Test
    public void tabsCountStudentsAndTheCurrentListPagesAndRefreshes() {
        String tabs = allText(screen.findViewById(R.id.stl_student_list));
        assertTrue(tabs, tabs.contains("当前学员（14）") && tabs.contains("通过学员（4）"));
        ListView current = list("1");
        waitFor(() -> rows(current) == 10);
        tapFooter(current);
        // The current tab holds 14 students, so the page loaded from the footer adds the last 4 to
        // the first 10.
        waitFor(() -> rows(current) == 14);
        pullDown(current);
        // A pull reloads from the first page, so the count falls back from 14 to 10 instead of
        // staying at 14.
        waitFor(() -> rows(current) == 10);

        ListView passed = list("0");
        waitFor(() -> rows(passed) == 4);
        // Builds the row at adapter position 1 with no recycled view, so its text can be read
        // without scrolling.
        String row = allText(passed.getAdapter().getView(1, null, passed));
        assertTrue(row, row.contains("胡军") && row.contains("已拿证"));
    }

    @Test
    public void aGatewayErrorIsToldAndTheStudentInfoWaitsForItsStudent() throws Exception {
        ListView current = list("1");
        waitFor(() -> rows(current) == 10);
        gatewayDown();
        pullDown(current);
        waitForToast("请求失败");
        // The failed refresh must leave the 10 rows already shown in place.
        assertEquals(10, rows(current));

        // Clears the toasts recorded so far, so the next wait has to see a new toast from the info
        // screen.
        ShadowToast.reset();
        Intent byId = new Intent().putExtra("studentId", "1");
        View root = launch(StudentInfoStageActivity.class, byId).getWindow().getDecorView();
        click(root, R.id.tv_stu_info_contact);
        waitForToast("请求失败");
        click(root, R.id.tv_stu_info_contact);
        // A second tap while the gateway is still down must start no activity, so no call is
        // placed for a student that never loaded.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aStudentRowOpensTheStudentInfoWhoseContactCallsTheStudent() {
        ListView current = list("1");
        waitFor(() -> rows(current) == 10);
        current.performItemClick(null, 2, 2);
        StudentInfoStageActivity info = open(StudentInfoStageActivity.class);
        View root = info.getWindow().getDecorView();
        assertEquals("李娜", text(root, R.id.tv_stu_info_name));
        assertEquals("13900138002", text(root, R.id.tv_stu_info_phone));
        assertEquals("¥3650", text(root, R.id.tv_stu_info_total_amount));
        assertEquals(3, ((ListView) root.findViewById(R.id.lv_stu_info_list)).getAdapter().getCount());
        assertEquals("目前阶段：科目二准考", text(root, R.id.tv_stu_info_currnet_stage));
        click(root, R.id.tv_stu_info_contact);
        // The contact button must fire a direct call intent whose tel: URI carries the phone
        // number shown on the page.
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900138002", call.getDataString());
    }
}
