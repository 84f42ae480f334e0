/*
 * Tests the schedule screen, which hosts two list fragments told apart by their pendingReview
 * argument: "0" for published events and "1" for events awaiting review. The tests wait for each
 * list's rows to load, then page, refresh, tap avatars and rate students through the review
 * dialog. They check the results against the screens and against the student presenter. Row counts
 * come from the server's data: 14 published events in pages of 10, and 3 pending events.
 */
package com.melnolix;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melnolix.model.student.Student;
import com.melnolix.ui.activity.addSchedule.ScheduleEventActivity;
import com.melnolix.ui.activity.studentList.StudentInfoStageActivity;
import com.melnolix.ui.widget.circleImageView.CircleImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 15, 16 and 14: the schedule's published and pending-review tabs with paging, refresh and
 * the empty state, rating a student from an unreviewed avatar, and student info by id from an
 * avatar; and each row showing its own event's students when rows are reused.
 */
public class ScheduleTest extends AppTestBase {

    /**
     * Launched after logIn, so its fragments load with the saved session.
     */
    private ScheduleEventActivity screen;
    private String token;

    @Before
    public void openSchedule() {
        token = logIn().getSession().getAccess_token();
        screen = launch(ScheduleEventActivity.class, new Intent());
    }

    /**
     * Searches all fragments because their order in the fragment manager is not relied on.
     */
    private View tab(String pendingReview) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (pendingReview.equals(fragment.getArguments().getString("pendingReview"))) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + pendingReview);
    }

    /** The avatar slots of a row view, in order. */
    private static CircleImageView avatar(View row, int index) {
        // Avatars sit in rows of 4, so index 5 is in row 1, slot 1.
        ViewGroup rows = (ViewGroup) row.findViewById(R.id.tv_adapter_lly_student_avatar);
        return (CircleImageView) ((ViewGroup) rows.getChildAt(index / 4)).getChildAt(index % 4);
    }

    /**
     * Counts the avatars currently bound, summed over all rows.
     */
    private static int avatarCount(View row) {
        ViewGroup rows = (ViewGroup) row.findViewById(R.id.tv_adapter_lly_student_avatar);
        int count = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            count += ((ViewGroup) rows.getChildAt(i)).getChildCount();
        }
        return count;
    }

    @Test
    public void publishedTabPagesRefreshesAndOpensStudentsFromAvatars() {
        String tabs = allText(screen.findViewById(R.id.stl_schedule_list));
        assertTrue(tabs, tabs.contains("已发布课程") && tabs.contains("待评级课程"));
        ListView published = (ListView) tab("0").findViewById(R.id.xlv_schedule_list);
        waitFor(() -> rows(published) == 10);
        // With the server stopped, the load-more tap fails with the connection message. After a
        // restart, the same tap adds page 2's 4 rows for 14 in all.
        server.stop();
        tapFooter(published);
        waitForToast("连接服务器失败");
        server.start();
        tapFooter(published);
        waitFor(() -> rows(published) == 14);
        // Pulling down reloads from page 1, so the list drops back to 10.
        pullDown(published);
        waitFor(() -> rows(published) == 10);

        // Position 1 of the header-wrapped adapter, not of the wrapped one that rows counts.
        View row = published.getAdapter().getView(1, null, published);
        String text = allText(row);
        assertTrue(text, text.contains("2人/4人") && text.contains("科目二") && text.contains("新\n手"));
        assertTrue(avatar(row, 1).performClick());
        StudentInfoStageActivity info = open(StudentInfoStageActivity.class);
        // The info screen loads the student by id, so the name appears only once the reply
        // arrives.
        waitFor(() -> "刘洋".equals(text(info.getWindow().getDecorView(), R.id.tv_stu_info_name)));
    }

    @Test
    public void reusedRowsShowTheirOwnEventsStudents() {
        ListView published = (ListView) tab("0").findViewById(R.id.xlv_schedule_list);
        waitFor(() -> rows(published) == 10);
        ListAdapter events = published.getAdapter();
        View row = events.getView(1, null, published);
        assertEquals(4, avatarCount(row));
        // Passing the first row's view as convertView reuses it. The count drops from 4 to 2 only
        // if the old avatars are cleared before the second event's avatars are bound.
        assertEquals(2, avatarCount(events.getView(2, row, published)));
        // The reused row's first avatar now belongs to the second event and opens student 15.
        assertTrue(avatar(row, 0).performClick());
        Intent intent = nextStarted();
        assertEquals("15", intent.getStringExtra("studentId"));
    }

    @Test
    public void ratingAnUnreviewedStudentUpgradesOrKeepsAndReloadsTheList() {
        View pendingTab = tab("1");
        ListView pending = (ListView) pendingTab.findViewById(R.id.xlv_schedule_list);
        waitFor(() -> rows(pending) == 3);
        View row = pending.getAdapter().getView(1, null, pending);
        assertTrue(allText(row).contains("待评2人"));

        // The review dialog fills in the student's details asynchronously, so the test waits for
        // its upgrade button.
        assertTrue(avatar(row, 0).performClick());
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_review_student_upgrade) != null);
        View dialog = dialogView();
        String info = allText(dialog);
        assertTrue(info, info.contains("张伟") && info.contains("已完成新手阶段课程：2节"));
        click(dialog, R.id.tv_review_student_upgrade);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Upgrading moves student 1 to phase 2, read back through the presenter.
        assertEquals("2", fetchStudent("1").getPhase());

        View reloaded = pending.getAdapter().getView(1, null, pending);
        // The test takes a fresh row view, because rating reloads the list.
        assertTrue(avatar(reloaded, 2).performClick());
        // isShowing is checked as well, because the latest dialog could otherwise be the closed
        // one from the upgrade.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_review_student_keep_level) != null
                && ShadowDialog.getLatestDialog().isShowing());
        click(dialogView(), R.id.tv_review_student_keep_level);
        // Keeping the level still counts as a review, so this event leaves the pending list, from
        // 3 to 2, and student 7 stays at phase 1.
        waitFor(() -> rows(pending) == 2);
        assertEquals("1", fetchStudent("7").getPhase());
    }

    @Test
    public void aGatewayErrorIsToldOnRefreshAndClosesTheRatingWait() throws Exception {
        ListView published = (ListView) tab("0").findViewById(R.id.xlv_schedule_list);
        ListView pending = (ListView) tab("1").findViewById(R.id.xlv_schedule_list);
        waitFor(() -> rows(published) == 10 && rows(pending) == 3);
        // Both lists are loaded before the 502 gateway takes over, so the refresh can be seen to
        // keep its 10 old rows.
        gatewayDown();
        pullDown(published);
        waitForToast("请求失败");
        assertEquals(10, rows(published));

        // The avatar tap opens a wait dialog at once, which closes when the 502 reply fails the
        // request.
        assertTrue(avatar(pending.getAdapter().getView(1, null, pending), 0).performClick());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pendingTabWithNothingToReviewShowsTheEmptyState() {
        View pendingTab = tab("1");
        ListView pending = (ListView) pendingTab.findViewById(R.id.xlv_schedule_list);
        waitFor(() -> rows(pending) == 3);
        // Rates each listed student in turn through the presenter, waiting for each reply before
        // the next.
        for (String student : new String[]{"1", "7", "2", "5", "3", "9"}) {
            Listener<Student> done = new Listener<>();
            app().getCoachPresenter().upgradeStudent("1", student, "0", token, done);
            waitFor(() -> done.done);
        }
        // After the refresh the list is hidden and the empty-state block is shown, while its
        // tv_no_schedule text stays unshown.
        pullDown(pending);
        waitFor(() -> pendingTab.findViewById(R.id.lly_no_schedule).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pending.getVisibility());
        assertFalse(pendingTab.findViewById(R.id.tv_no_schedule).isShown());
    }

    /**
     * Reads a student through the presenter with the session token and waits for the reply.
     */
    private Student fetchStudent(String id) {
        Listener<Student> listener = new Listener<>();
        app().getStudentPresenter().fetchStudent(id, token, listener);
        waitFor(() -> listener.done);
        return listener.model;
    }
}
