/*
 * Loads a student record and a student's course counts off the main thread, each through a
 * one-shot AsyncTask that calls the StudentApi built in the constructor. In onPostExecute, a
 * non-null successful result goes to onSuccess and an unsuccessful one to onFailure with
 * UNKNOWN_ERROR. A null result goes to onFailure with TIME_OUT_EVENT.
 */
package com.melnolix.presenter.student;

import android.content.Context;
import android.os.AsyncTask;

import com.melnolix.api.ApiError;
import com.melnolix.api.student.StudentApi;
import com.melnolix.api.student.StudentApiImpl;
import com.melnolix.model.response.StudentCourseCount;
import com.melnolix.model.student.Student;
import com.melnolix.presenter.BaseCallBackListener;

public class StudentPresenterImpl implements StudentPresenter {

    private Context mContext;
    private StudentApi mStudentApi;

    public StudentPresenterImpl(Context context){
        mContext = context;
        mStudentApi = new StudentApiImpl();
    }

    /**
     * Start from the main thread, as AsyncTask requires. The listener must be non-null and is
     * called once, on the main thread.
     */
    @Override
    public void fetchStudent(final String studentId, final String accessToken, final BaseCallBackListener<Student> listener) {

        new AsyncTask<Void,Void,Student>(){

            @Override
            protected Student doInBackground(Void... params) {
                return mStudentApi.fetchStudent(studentId, accessToken);
            }

            @Override
            protected void onPostExecute(Student student) {
                if(student != null) {
                    if(student.isSuccess()){
                        listener.onSuccess(student);
                    }else {
                        listener.onFailure(ApiError.UNKNOWN_ERROR, ApiError.UNKNOWN_ERROR_MSG);
                    }
                }else{
                    listener.onFailure(ApiError.TIME_OUT_EVENT, ApiError.TIME_OUT_EVENT_MSG);
                }
            }
        }.execute();
    }

    /**
     * Sends no access token, unlike fetchStudent, and the three ids go through unchecked, so null
     * or empty values reach StudentApi as they are.
     */
    @Override
    public void fetchStudentCourseCount(final String studentId, final String studentPhaseId, final String courseId, final BaseCallBackListener<StudentCourseCount> listener) {

        new AsyncTask<Void, Void, StudentCourseCount>() {
            @Override
            protected StudentCourseCount doInBackground(Void... params) {
                return mStudentApi.fetchStudentCourseCount(studentId, studentPhaseId, courseId);
            }

            @Override
            protected void onPostExecute(StudentCourseCount studentCourseCount) {
                // The server's own failure code is not passed on: every unsuccessful reply becomes
                // UNKNOWN_ERROR, as in fetchStudent.
                if(studentCourseCount != null) {
                    if(studentCourseCount.isSuccess()){
                        listener.onSuccess(studentCourseCount);
                    }else {
                        listener.onFailure(ApiError.UNKNOWN_ERROR, ApiError.UNKNOWN_ERROR_MSG);
                    }
                }else{
                    listener.onFailure(ApiError.TIME_OUT_EVENT, ApiError.TIME_OUT_EVENT_MSG);
                }
            }
        }.execute();
    }
}
