/*
 * Declares lookups of one student record and of a student's course status counts, optionally
 * narrowed by phase and course.
 */
package com.melnolix.api.student;

import com.melnolix.model.response.StudentCourseCount;
import com.melnolix.model.student.Student;

public interface StudentApi {
    Student fetchStudent(String studentId, String accessToken);

    StudentCourseCount fetchStudentCourseCount(String studentId, String phaseId, String courseId);
}
