/*
 * Calls CoachApiImpl and StudentApiImpl directly against the server that AppTestBase starts, and
 * the coach and student presenters through the app, using the access token that logIn saves. The
 * API calls check that page, per-page and filter arguments reach the query string and that next
 * links can be followed. The presenter calls check how failures are turned into error codes and
 * messages. Each assertion is a count or value the server returns for that exact query.
 */
package com.melnolix;

import com.melnolix.api.coach.CoachApiImpl;
import com.melnolix.api.student.StudentApiImpl;
import com.melnolix.model.coach.Coach;
import com.melnolix.model.coach.ScheduleEvent;
import com.melnolix.model.response.ScheduleEventList;
import com.melnolix.model.response.StudentCourseCount;
import com.melnolix.model.response.StudentList;
import com.melnolix.model.student.Student;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The API classes' query strings and next links, the presenters' failure mapping (a refused reply
 * as UNKNOWN_ERROR, an unreachable server as CONNECT_TIME_OUT) and createScheduleEvent's checks.
 */
public class ApiRulesTest extends AppTestBase {

    @Test
    public void queryStringsCarryPagePerPageAndFilters() {
        // logIn goes through the app's presenter, so this token is one the server has issued and
        // will accept.
        String token = logIn().getSession().getAccess_token();
        CoachApiImpl api = new CoachApiImpl();
        // Page 2 with 5 per page starts at the sixth student, so the first id is "6" rather than
        // "1".
        StudentList second = api.fetchStudents("1", "2", "5", "1", token);
        assertEquals(5, second.getData().size());
        assertEquals("6", second.getData().get(0).getId());
        // An empty page string is accepted. The 4 matching students fit in one page of 5, so the
        // next link is an empty string, not null.
        StudentList passed = api.fetchStudents("1", "", "5", "0", token);
        assertEquals(4, passed.getData().size());
        assertEquals("", passed.getLinks().getNext());
        // With null page, size and filter, the server's default size of 10 applies. Following the
        // full next-link URL through the one-argument overload returns the remaining 8, for 18 in
        // all.
        StudentList all = api.fetchStudents("1", null, null, null, token);
        assertEquals(10, all.getData().size());
        assertEquals(8, api.fetchStudents(all.getLinks().getNext(), token).getData().size());

        // Three pending events in pages of 2 give 2 rows and then 1 on the next link.
        ScheduleEventList pending = api.fetchScheduleEventList("1", null, "2", "1", token);
        assertEquals(2, pending.getData().size());
        assertEquals(1, api.fetchScheduleEventList(pending.getLinks().getNext(), token).getData().size());
        // Page 2 of the published events with the default size of 10 holds 4, so there are 14
        // published events in all.
        assertEquals(4, api.fetchScheduleEventList("1", "2", null, "0", token).getData().size());

        StudentCourseCount count = new StudentApiImpl().fetchStudentCourseCount("1", "1", "2");
        assertEquals("2", count.getCount());
        // A refused token gives a reply whose isSuccess is false, not an exception.
        assertFalse(api.fetchStudents("1", null, null, "1", "wrong").isSuccess());
    }

    @Test
    public void refusedRepliesAreUnknownErrorsAndMissingArgumentsAreChecked() {
        Listener<StudentList> refused = new Listener<>();
        app().getCoachPresenter().fetchStudents("1", null, null, "1", "wrong", refused);
        waitFor(() -> refused.done);
        assertEquals("UNKNOWN_ERROR", refused.errorCode);

        Listener<ScheduleEvent> check = new Listener<>();
        // No waitFor is used: the empty end time is reported synchronously, so the check runs
        // before any request is sent.
        app().getCoachPresenter().createScheduleEvent("1", "t", "2", "1", "2", "2030-01-01", "08:00", "", check);
        assertEquals("时间不能为空!", check.errorInfo);
    }

    @Test
    public void unreachableServerIsReportedAsConnectTimeOut() {
        // All seven calls are made before waiting, so their failures can arrive in any order.
        server.stop();
        Listener<Coach> coach = new Listener<>();
        app().getCoachPresenter().fetchCoach("1", coach);
        Listener<StudentList> students = new Listener<>();
        // The next-link overload uses this URL exactly as given.
        app().getCoachPresenter().fetchStudents("http://localhost:18080/coaches/1/students?page=2", "t", students);
        Listener<ScheduleEventList> events = new Listener<>();
        app().getCoachPresenter().fetchScheduleEventList("1", null, "10", "0", "t", events);
        Listener<ScheduleEvent> created = new Listener<>();
        app().getCoachPresenter().createScheduleEvent("1", "t", "2", "1", "2", "2030-01-01", "08:00", "12:00", created);
        Listener<Student> upgraded = new Listener<>();
        app().getCoachPresenter().upgradeStudent("1", "1", "1", "t", upgraded);
        Listener<Student> student = new Listener<>();
        app().getStudentPresenter().fetchStudent("1", "t", student);
        Listener<StudentCourseCount> count = new Listener<>();
        app().getStudentPresenter().fetchStudentCourseCount("1", "1", "2", count);
        waitFor(() -> coach.done && students.done && events.done && created.done && upgraded.done && student.done && count.done);
        // Every presenter reports the same code and message for an unreachable server.
        for (Listener<?> listener : new Listener<?>[]{coach, students, events, created, upgraded, student, count}) {
            assertEquals("CONNECT_TIME_OUT", listener.errorCode);
            assertEquals("连接服务器失败", listener.errorInfo);
        }
    }
}
