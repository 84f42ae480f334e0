/*
 * Declares the coach-side requests a screen can make, each answering through a
 * BaseCallBackListener instead of a return value. Every method returns void, so the caller gets
 * its Coach, list or Student only in the listener's success or failure callback.
 */
package com.melnolix.presenter.coach;

import com.melnolix.model.coach.Coach;
import com.melnolix.model.coach.ScheduleEvent;
import com.melnolix.model.response.ScheduleEventList;
import com.melnolix.model.response.StudentList;
import com.melnolix.model.student.Student;
import com.melnolix.presenter.BaseCallBackListener;

public interface CoachPresenter {

    /**
     * 获得教练信息
     *
     * @param coachId
     * @param listener
     */
    void fetchCoach(String coachId, BaseCallBackListener<Coach> listener);

    /**
     * 获取教练的排课列表
     *
     * @param coachId
     * @param page
     * @param perPage
     * @param pendingReview
     * @param accessToken
     * @param listener
     */
    void fetchScheduleEventList(String coachId, String page, String perPage, String pendingReview, String accessToken, BaseCallBackListener<ScheduleEventList> listener);

    /**
     * Overload that takes a prepared request URL instead of the coach id and paging values; the
     * URL is passed on unchanged.
     */
    void fetchScheduleEventList(String url, String accessToken, BaseCallBackListener<ScheduleEventList> listener);

    /**
     * All arguments are strings; the implementation joins date with startTime and with endTime
     * before sending, rather than sending them separately.
     */
    void createScheduleEvent(String coachID,String accessToken,String courseId,String studentPhaseId,String maxStudents,String date,String startTime,String endTime, BaseCallBackListener<ScheduleEvent> listener);

    /**
     * 获得学员列表
     *
     * @param coachId
     * @param page
     * @param perPage
     * @param activeStudent
     * @param accessToken
     * @param listener
     */
    void fetchStudents(String coachId, String page, String perPage, String activeStudent, String accessToken, BaseCallBackListener<StudentList> listener);

    /**
     * URL-based form of the student list request, matching the schedule list overload above.
     */
    void fetchStudents(String url, String accessToken, BaseCallBackListener<StudentList> listener);

    void upgradeStudent(String coachId, String studentId, String isUpgrade, String accessToken, BaseCallBackListener<Student> listener);
}
