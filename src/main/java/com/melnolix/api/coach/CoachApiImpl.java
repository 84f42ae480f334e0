/*
 * Implements the coach operations as synchronous HTTP calls through the shared HttpEngine
 * instance. Each method builds either a relative path (list queries may add an optional query
 * string) or a form map, sends the request and reads the body once. On a 2xx status the body is
 * deserialized into the model. On any other status a fresh model carries the server's error code
 * and message, with isSuccess set to false. An IOException gives null, so callers must check for
 * null before reading the result.
 */
package com.melnolix.api.coach;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.melnolix.api.net.HttpEngine;
import com.melnolix.model.BaseModel;
import com.melnolix.model.coach.Coach;
import com.melnolix.model.coach.ScheduleEvent;
import com.melnolix.model.response.ScheduleEventList;
import com.melnolix.model.response.StudentList;
import com.melnolix.model.student.Student;
import com.melnolix.utils.JsonUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class CoachApiImpl implements CoachApi {

    /**
     * Obtained once in the constructor from HttpEngine.getInstance() and used for every request.
     */
    private HttpEngine httpEngine;

    public CoachApiImpl() {
        httpEngine = HttpEngine.getInstance();
    }

    @Override
    public StudentList fetchStudents(String coachId, String page, String perPage, String activeStudent, String accessToken) {
        StudentList retStudentList;
        // The path is relative and coachId is inserted as given; query parameters are appended
        // below only when they are non-empty.
        String url = "coaches" + "/" + coachId + "/students";
        // TextUtils.isEmpty treats null and an empty string alike, so either one skips the
        // parameter.
        if (!TextUtils.isEmpty(page)) {
            url = url + "?page=" + page;
        }
        if (!TextUtils.isEmpty(perPage)) {
            // indexOf("?") > 0 tells whether an earlier parameter already opened the query string,
            // which picks & or ?. For example, coachId "7" with page empty, perPage "20" and
            // activeStudent "true" gives coaches/7/students?per_page=20&active_student=true.
            if (url.indexOf("?") > 0) {
                url = url + "&per_page=" + perPage;
            } else {
                url = url + "?per_page=" + perPage;
            }
        }
        if (!TextUtils.isEmpty(activeStudent)) {
            if (url.indexOf("?") > 0) {
                url = url + "&active_student=" + activeStudent;
            } else {
                url = url + "?active_student=" + activeStudent;
            }
        }
        // The Gson type token for the target class is handed to JsonUtils.deserialize.
        Type type = new TypeToken<StudentList>() {
        }.getType();
        try {
            Response response = httpEngine.getHandle(url, accessToken);
            // string() reads the whole body, and a body can be consumed only once. It is read
            // here, before the status check, so both branches can use the same text.
            String body = response.body().string();
            Log.v("tracer", "body -> " + body);
            // isSuccessful is true for status codes 200 through 299.
            if (response.isSuccessful()) {
                retStudentList = JsonUtils.deserialize(body, type);
            } else {
                // On a non-2xx status the error body is parsed into a BaseModel. Its code and
                // message are copied onto an empty StudentList with isSuccess set to false, which
                // lets callers tell a server error from a network failure.
                BaseModel retErrMsg = JsonUtils.deserializeError(body);
                retStudentList = new StudentList();
                retStudentList.setCode(retErrMsg.getCode());
                retStudentList.setMessage(retErrMsg.getMessage());
                retStudentList.setIsSuccess(false);
            }
        } catch (IOException e) {
            // A network or read failure yields null, not an error model.
            retStudentList = null;
        }
        return retStudentList;
    }

    /**
     * nextPage is sent as a complete URL through getHandleByUrl, so no path or query string is
     * built here. The result is handled the same way as in the paged overload.
     */
    @Override
    public StudentList fetchStudents(String nextPage, String accessToken) {
        StudentList retStudentList;
        Type type = new TypeToken<StudentList>() {
        }.getType();
        try {
            Response response = httpEngine.getHandleByUrl(nextPage, accessToken);
            String body = response.body().string();
            Log.v("tracer", "body -> " + body);
            if (response.isSuccessful()) {
                retStudentList = JsonUtils.deserialize(body, type);
            } else {
                BaseModel retErrMsg = JsonUtils.deserializeError(body);
                retStudentList = new StudentList();
                retStudentList.setCode(retErrMsg.getCode());
                retStudentList.setMessage(retErrMsg.getMessage());
                retStudentList.setIsSuccess(false);
            }
        } catch (IOException e) {
            retStudentList = null;
        }
        return retStudentList;
    }

    /**
     * Looks up a coach without a token: an empty string is passed as the access token.
     */
    @Override
    public Coach fetchCoach(String coachId) {
        Coach retCoach;
        Type type = new TypeToken<Coach>() {
        }.getType();
        try {
            Response response = httpEngine.getHandle("coaches" + "/" + coachId, "");
            String body = response.body().string();
            Log.v("tracer", "body -> " + body);
            if (response.isSuccessful()) {
                retCoach = JsonUtils.deserialize(body, type);
            } else {
                BaseModel retErrMsg = JsonUtils.deserializeError(body);
                retCoach = new Coach();
                retCoach.setCode(retErrMsg.getCode());
                retCoach.setMessage(retErrMsg.getMessage());
                retCoach.setIsSuccess(false);
            }
        } catch (IOException e) {
            retCoach = null;
        }
        return retCoach;
    }

    @Override
    public ScheduleEvent createScheduleEvent(String coachId, String accessToken, String courseId, String studentPhaseId, String maxStudents, String startTime, String endTime) {
        ScheduleEvent retScheduleEvent;
        Type type = new TypeToken<ScheduleEvent>() {
        }.getType();
        // These form fields go in the POST body under snake_case keys. HashMap gives them no fixed
        // order.
        Map<String, String> param = new HashMap<>();
        param.put("course", courseId);
        param.put("student_phase", studentPhaseId);
        param.put("max_students", maxStudents);
        param.put("start_date_time", startTime);
        param.put("end_date_time", endTime);
        try {
            // Posts to coaches/{coachId}/schedule_event. The startTime and endTime values are sent
            // exactly as given, with no formatting.
            Response response = httpEngine.postHandle(param, "coaches/" + coachId + "/schedule_event", accessToken);
            String body = response.body().string();
            Log.v("tracer", "body -> " + body);
            if (response.isSuccessful()) {
                retScheduleEvent = JsonUtils.deserialize(body, type);
            } else {
                // Here the empty model is created before the error body is parsed. The other
                // methods do it in the reverse order, and the result is the same.
                retScheduleEvent = new ScheduleEvent();
                BaseModel retErrMsg = JsonUtils.deserializeError(body);
                retScheduleEvent.setCode(retErrMsg.getCode());
                retScheduleEvent.setMessage(retErrMsg.getMessage());
                retScheduleEvent.setIsSuccess(false);
            }
        } catch (IOException e) {
            retScheduleEvent = null;
        }
        return retScheduleEvent;
    }

    /**
     * Uses the same query-string rules as fetchStudents, with pending_review in place of
     * active_student. For example, coachId "7" with only page "2" gives
     * coaches/7/schedule_events?page=2.
     */
    @Override
    public ScheduleEventList fetchScheduleEventList(String coachId, String page, String perPage, String pendingReview, String accessToken) {
        ScheduleEventList retScheduleEventList;
        Type type = new TypeToken<ScheduleEventList>() {
        }.getType();
        String url = "coaches/" + coachId + "/schedule_events";
        if (!TextUtils.isEmpty(page)) {
            url = url + "?page=" + page;
        }
        if (!TextUtils.isEmpty(perPage)) {
            if (url.indexOf("?") > 0) {
                url = url + "&per_page=" + perPage;
            } else {
                url = url + "?per_page=" + perPage;
            }
        }
        if (!TextUtils.isEmpty(pendingReview)) {
            if (url.indexOf("?") > 0) {
                url = url + "&pending_review=" + pendingReview;
            } else {
                url = url + "?pending_review=" + pendingReview;
            }
        }

        try {
            Response response = httpEngine.getHandle(url, accessToken);
            String body = response.body().string();
            Log.v("tracer", "body -> " + body);
            if (response.isSuccessful()) {
                retScheduleEventList = JsonUtils.deserialize(body, type);
            } else {
                BaseModel retErrMsg = JsonUtils.deserializeError(body);
                retScheduleEventList = new ScheduleEventList();
                retScheduleEventList.setCode(retErrMsg.getCode());
                retScheduleEventList.setMessage(retErrMsg.getMessage());
                retScheduleEventList.setIsSuccess(false);
            }
        } catch (IOException e) {
            retScheduleEventList = null;
        }
        return retScheduleEventList;
    }

    /**
     * Sends nextPage as a full URL, as the next-page overload of fetchStudents does.
     */
    @Override
    public ScheduleEventList fetchScheduleEventList(String nextPage, String accessToken) {
        ScheduleEventList retScheduleEventList;
        Type type = new TypeToken<ScheduleEventList>() {
        }.getType();
        try {
            Response response = httpEngine.getHandleByUrl(nextPage, accessToken);
            String body = response.body().string();
            Log.v("tracer", "body -> " + body);
            if (response.isSuccessful()) {
                retScheduleEventList = JsonUtils.deserialize(body, type);
            } else {
                BaseModel retErrMsg = JsonUtils.deserializeError(body);
                retScheduleEventList = new ScheduleEventList();
                retScheduleEventList.setCode(retErrMsg.getCode());
                retScheduleEventList.setMessage(retErrMsg.getMessage());
                retScheduleEventList.setIsSuccess(false);
            }
        } catch (IOException e) {
            retScheduleEventList = null;
        }
        return retScheduleEventList;
    }

    /**
     * Sends a PUT with the single form field upgrade to
     * coaches/{coachId}/{studentId}/student_phase. On success it returns the Student deserialized
     * from the reply.
     */
    @Override
    public Student upgradeStudent(String coachId, String studentId, String isUpgrade, String accessToken) {
        Student retStudent;
        Type type = new TypeToken<Student>() {
        }.getType();
        Map<String, String> param = new HashMap<>();
        param.put("upgrade", isUpgrade);

        try {
            Response response = httpEngine.putHandle(param, "coaches/" + coachId + "/" + studentId + "/student_phase", accessToken);
            String body = response.body().string();
            Log.v("tracer", "body -> " + body);
            if (response.isSuccessful()) {
                retStudent = JsonUtils.deserialize(body, type);
            } else {
                BaseModel retErrMsg = JsonUtils.deserializeError(body);
                retStudent = new Student();
                retStudent.setCode(retErrMsg.getCode());
                retStudent.setMessage(retErrMsg.getMessage());
                retStudent.setIsSuccess(false);
            }
        } catch (IOException e) {
            // As in every method of this class, an IOException gives null rather than a model with
            // isSuccess set to false.
            retStudent = null;
        }
        return retStudent;
    }
}
