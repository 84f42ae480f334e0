/*
 * Declares the coach-side remote operations: listing students and schedule events page by page,
 * looking up a coach, creating a schedule event and upgrading a student. Each list query has two
 * forms. One takes a coach id with paging and filter values, and the other takes a ready next-page
 * link. Every parameter is passed as a string.
 */
package com.melnolix.api.coach;

import com.melnolix.model.coach.Coach;
import com.melnolix.model.coach.ScheduleEvent;
import com.melnolix.model.response.ScheduleEventList;
import com.melnolix.model.response.StudentList;
import com.melnolix.model.student.Student;

public interface CoachApi {

    /**
     * In the implementation, page, perPage and activeStudent are optional, and a null or empty
     * value leaves that filter out of the query.
     */
    StudentList fetchStudents(String coachId, String page, String perPage, String activeStudent, String accessToken);

    /**
     * Follows a complete next-page URL in place of a coach id and filters.
     */
    StudentList fetchStudents(String nextPage, String accessToken);

    Coach fetchCoach(String coachId);

    ScheduleEvent createScheduleEvent(String coachId, String accessToken, String courseId, String studentPhaseId, String maxStudents, String startTime, String endTime);

    ScheduleEventList fetchScheduleEventList(String coachId, String page, String perPage, String pendingReview, String accessToken);

    ScheduleEventList fetchScheduleEventList(String nextPage, String accessToken);

    Student upgradeStudent(String coachId, String studentId, String isUpgrade, String accessToken);
}
