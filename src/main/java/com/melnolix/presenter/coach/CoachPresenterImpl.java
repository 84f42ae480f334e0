/*
 * Runs each coach request off the main thread with a one-shot AsyncTask and turns the CoachApi
 * result into a listener callback. doInBackground calls the matching CoachApi method, then
 * onPostExecute runs on the main thread. There it sends a non-null successful result to onSuccess,
 * a non-null unsuccessful one to onFailure with UNKNOWN_ERROR, and null to onFailure with
 * TIME_OUT_EVENT. createScheduleEvent alone validates its inputs first and maps two server codes
 * to their own messages. The one piece of shared state is the CoachApi built in the constructor,
 * which every task uses.
 */
package com.melnolix.presenter.coach;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melnolix.api.ApiError;
import com.melnolix.api.coach.CoachApi;
import com.melnolix.api.coach.CoachApiImpl;
import com.melnolix.model.coach.Coach;
import com.melnolix.model.coach.ScheduleEvent;
import com.melnolix.model.response.ScheduleEventList;
import com.melnolix.model.response.StudentList;
import com.melnolix.model.student.Student;
import com.melnolix.presenter.BaseCallBackListener;
import com.melnolix.presenter.ErrorEvent;

public class CoachPresenterImpl implements CoachPresenter {

    private Context mContext;//上下文引用
    /**
     * One CoachApiImpl per presenter, shared by every background task this instance starts, so
     * overlapping tasks call the same object.
     */
    private CoachApi mCoachApi;//云端服务器访问接口

    /**
     * Builds its own CoachApiImpl, so no other CoachApi can be supplied through this constructor.
     */
    public CoachPresenterImpl(Context context) {
        this.mContext = context;
        mCoachApi = new CoachApiImpl();
    }

    /**
     * AsyncTask must be started from the main thread, so call this from there. The listener is
     * used without a null check and must be non-null. No reference to the task is kept, so the
     * request cannot be cancelled here and the listener still fires after the caller has moved on.
     */
    @Override
    public void fetchStudents(final String coachId, final String page, final String perPage, final String activeStudent, final String accessToken, final BaseCallBackListener<StudentList> listener) {


        //异步访问服务器
        new AsyncTask<Void, Void, StudentList>() {

            @Override
            protected StudentList doInBackground(Void... params) {
                // Runs on a worker thread; the five strings reach CoachApi unchanged and in this
                // order, with no null or empty checks.
                return mCoachApi.fetchStudents(coachId, page, perPage, activeStudent, accessToken);
            }

            @Override
            protected void onPostExecute(StudentList studentList) {
                // Null is reported as TIME_OUT_EVENT, while a reply whose isSuccess is false
                // becomes UNKNOWN_ERROR whatever code it carries.
                if (studentList != null) {
                    if (studentList.isSuccess()) {
                        listener.onSuccess(studentList);
                    } else {
                        listener.onFailure(ApiError.UNKNOWN_ERROR, ApiError.UNKNOWN_ERROR_MSG);
                    }
                } else {
                    listener.onFailure(ApiError.TIME_OUT_EVENT, ApiError.TIME_OUT_EVENT_MSG);
                }

            }
        }.execute();
    }

    @Override
    public void fetchStudents(final String url, final String accessToken, final BaseCallBackListener<StudentList> listener) {
        //异步访问服务器
        new AsyncTask<Void, Void, StudentList>() {

            @Override
            protected StudentList doInBackground(Void... params) {
                // The url is passed on as given, with nothing added here; the result handling
                // below is the same as in the other overload.
                return mCoachApi.fetchStudents(url, accessToken);
            }

            @Override
            protected void onPostExecute(StudentList studentList) {
                if (studentList != null) {
                    if (studentList.isSuccess()) {
                        listener.onSuccess(studentList);
                    } else {
                        listener.onFailure(ApiError.UNKNOWN_ERROR, ApiError.UNKNOWN_ERROR_MSG);
                    }
                } else {
                    listener.onFailure(ApiError.TIME_OUT_EVENT, ApiError.TIME_OUT_EVENT_MSG);
                }

            }
        }.execute();


    }

    @Override
    public void fetchCoach(final String coachId, final BaseCallBackListener<Coach> listener) {
        //异步访问服务器
        new AsyncTask<Void, Void, Coach>() {

            @Override
            protected Coach doInBackground(Void... params) {
                // Unlike the other coach requests, this one sends no access token.
                return mCoachApi.fetchCoach(coachId);
            }

            @Override
            protected void onPostExecute(Coach coach) {
                if (coach != null) {
                    if (coach.isSuccess()) {
                        listener.onSuccess(coach);
                    } else {
                        listener.onFailure(ApiError.UNKNOWN_ERROR, ApiError.UNKNOWN_ERROR_MSG);
                    }
                } else {
                    listener.onFailure(ApiError.TIME_OUT_EVENT, ApiError.TIME_OUT_EVENT_MSG);
                }

            }
        }.execute();

    }

    @Override
    public void createScheduleEvent(final String coachId, final String accessToken, final String courseId, final String studentPhaseId, final String maxStudents, final String date, final String startTime, final String endTime, final BaseCallBackListener<ScheduleEvent> listener) {

        // Checks run in this order, and the first field that is null or "" ends the call. With
        // both date and maxStudents empty, only the date message is reported. These failures reach
        // the listener synchronously, before this method returns and before any task starts.
        // coachId and accessToken are not checked.
        if(TextUtils.isEmpty(date)){
            listener.onFailure(ErrorEvent.PARAM_NULL,"日期不能为空!");
            return;
        }

        // A missing start time and a missing end time give the same message.
        if(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)){
            listener.onFailure(ErrorEvent.PARAM_NULL,"时间不能为空!");
            return;
        }

        if(TextUtils.isEmpty(maxStudents)){
            listener.onFailure(ErrorEvent.PARAM_NULL,"学习人数不能为空!");
            return;
        }

        if(TextUtils.isEmpty(courseId)){
            listener.onFailure(ErrorEvent.PARAM_NULL,"学习科目不能为空!");
            return;
        }
        if(TextUtils.isEmpty(studentPhaseId)){
            listener.onFailure(ErrorEvent.PARAM_NULL,"学习阶段不能为空!");
            return;
        }
        // Date and time are joined with one space, so date "d", startTime "s" and endTime "e" give
        // "d s" and "d e". No format check is made, so the strings are sent exactly as the caller
        // wrote them.
        final String startDateTime = date + " " + startTime;
        final String endDateTime = date + " " + endTime;
        //异步访问服务器
        new AsyncTask<Void, Void, ScheduleEvent>() {

            @Override
            protected ScheduleEvent doInBackground(Void... params) {
                return mCoachApi.createScheduleEvent(coachId, accessToken, courseId, studentPhaseId, maxStudents, startDateTime, endDateTime);
            }

            @Override
            protected void onPostExecute(ScheduleEvent scheduleEvent) {
                if (scheduleEvent != null) {
                    if (scheduleEvent.isSuccess()) {
                        listener.onSuccess(scheduleEvent);
                    } else if("40005".equals(scheduleEvent.getCode())){
                        listener.onFailure("40005","请在未评级课程里给所有学生评级后,再添加课程!");
                    }else if("400003".equals(scheduleEvent.getCode())){
                        listener.onFailure("400003","时间冲突，请选择其他时间!");
                    }else {
                        listener.onFailure(ApiError.UNKNOWN_ERROR, ApiError.UNKNOWN_ERROR_MSG);
                    }
                } else {
                    listener.onFailure(ApiError.TIME_OUT_EVENT, ApiError.TIME_OUT_EVENT_MSG);
                }

            }
        }.execute();
    }


    @Override
    public void fetchScheduleEventList(final String coachId, final String page, final String perPage, final String pendingReview, final String accessToken, final BaseCallBackListener<ScheduleEventList> listener) {
        //异步访问服务器
        new AsyncTask<Void, Void, ScheduleEventList>() {

            @Override
            protected ScheduleEventList doInBackground(Void... params) {
                // Every argument, including the pendingReview flag, is forwarded as a string
                // without conversion.
                return mCoachApi.fetchScheduleEventList(coachId, page, perPage, pendingReview, accessToken);
            }

            @Override
            protected void onPostExecute(ScheduleEventList scheduleEventList) {
                if (scheduleEventList != null) {
                    if (scheduleEventList.isSuccess()) {
                        listener.onSuccess(scheduleEventList);
                    } else {
                        listener.onFailure(ApiError.UNKNOWN_ERROR, ApiError.UNKNOWN_ERROR_MSG);
                    }
                } else {
                    listener.onFailure(ApiError.TIME_OUT_EVENT, ApiError.TIME_OUT_EVENT_MSG);
                }

            }
        }.execute();

    }

    @Override
    public void fetchScheduleEventList(final String url, final String accessToken, final BaseCallBackListener<ScheduleEventList> listener) {
        //异步访问服务器
        new AsyncTask<Void, Void, ScheduleEventList>() {

            @Override
            protected ScheduleEventList doInBackground(Void... params) {
                return mCoachApi.fetchScheduleEventList(url, accessToken);
            }

            @Override
            protected void onPostExecute(ScheduleEventList scheduleEventList) {
                if (scheduleEventList != null) {
                    if (scheduleEventList.isSuccess()) {
                        listener.onSuccess(scheduleEventList);
                    } else {
                        listener.onFailure(ApiError.UNKNOWN_ERROR, ApiError.UNKNOWN_ERROR_MSG);
                    }
                } else {
                    listener.onFailure(ApiError.TIME_OUT_EVENT, ApiError.TIME_OUT_EVENT_MSG);
                }

            }
        }.execute();

    }


    /**
     * Sends isUpgrade as given; on success the listener receives the Student that the API
     * returned, not an object the caller already holds.
     */
    @Override
    public void upgradeStudent(final String coachId, final String studentId, final String isUpgrade, final String accessToken, final BaseCallBackListener<Student> listener){

            //异步访问服务器
            new AsyncTask<Void, Void, Student>() {

                @Override
                protected Student doInBackground(Void... params) {
                    return mCoachApi.upgradeStudent(coachId, studentId, isUpgrade,accessToken);
                }

                @Override
                protected void onPostExecute(Student student) {
                    if (student != null) {
                        if (student.isSuccess()) {
                            listener.onSuccess(student);
                        } else {
                            listener.onFailure(ApiError.UNKNOWN_ERROR, ApiError.UNKNOWN_ERROR_MSG);
                        }
                    } else {
                        listener.onFailure(ApiError.TIME_OUT_EVENT, ApiError.TIME_OUT_EVENT_MSG);
                    }

                }
            }.execute();

    }

}
