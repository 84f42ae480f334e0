/*
 * Fetches student data with HTTP GET through HttpEngine and maps the replies onto model objects.
 * Each method reads the body once and logs it. On a 2xx status it deserializes the target type.
 * Otherwise it builds an empty target that carries the error code, message and isSuccess false. An
 * IOException returns null.
 */
package com.melnolix.api.student;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.melnolix.api.net.HttpEngine;
import com.melnolix.model.BaseModel;
import com.melnolix.model.response.StudentCourseCount;
import com.melnolix.model.student.Student;
import com.melnolix.utils.JsonUtils;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;

public class StudentApiImpl implements StudentApi {
    private HttpEngine httpEngine = HttpEngine.getInstance();

    @Override
    public Student fetchStudent(String studentId, String accessToken) {
        Student ret = null;
        Type type = new TypeToken<Student>() {
        }.getType();
        try {
            // The student id is appended to the path as given, and the access token is passed to
            // the engine.
            Response response = httpEngine.getHandle("students/" + studentId, accessToken);
            String body = response.body().string();
            Log.v("apitrace", "body -> " + body);
            if (response.isSuccessful()) {
                ret = JsonUtils.deserialize(body, type);
            } else {
                // Student gets no error parser of its own, so the code and message come from the
                // BaseModel parse of the error body.
                ret = new Student();
                BaseModel baseModel = JsonUtils.deserializeError(body);
                ret.setCode(baseModel.getCode());
                ret.setMessage(baseModel.getMessage());
                ret.setIsSuccess(false);
            }
        } catch (IOException e) {
            ret = null;
        }
        return ret;
    }

    @Override
    public StudentCourseCount fetchStudentCourseCount(String studentId, String phaseId, String courseId) {
        StudentCourseCount ret = null;
        Type type = new TypeToken<StudentCourseCount>() {
        }.getType();
        // The query string is built by hand, phase first and then course. For example, id 7, phase
        // 2 and course 5 give students/7/course_status?student_phase=2&course=5. With no phase the
        // same call gives students/7/course_status?course=5.
        String url = "students/" + studentId + "/course_status";
        if (!TextUtils.isEmpty(phaseId)) {
            url += "?student_phase=" + phaseId;
        }
        if (!TextUtils.isEmpty(courseId)) {
            // A test of indexOf("?") > 0 is enough because the url starts with "students/", so a ?
            // can never sit at index 0.
            url = url + (url.indexOf("?") > 0 ? ("&course=" + courseId) : ("?course=" + courseId));
        }
        try {
            Response response = httpEngine.getHandle(url, "");
            String body = response.body().string();
            Log.v("apitrace", "body -> " + body);
            if (response.isSuccessful()) {
                ret = JsonUtils.deserialize(body, type);
            } else {
                BaseModel baseModel = JsonUtils.deserializeError(body);
                ret = new StudentCourseCount();
                ret.setCode(baseModel.getCode());
                ret.setMessage(baseModel.getMessage());
                ret.setIsSuccess(false);
            }
        } catch (IOException e) {
            ret = null;
        }
        return ret;
    }
}
