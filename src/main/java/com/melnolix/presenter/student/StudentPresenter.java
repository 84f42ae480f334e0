package com.melnolix.presenter.student;

import com.melnolix.model.response.StudentCourseCount;
import com.melnolix.model.student.Student;
import com.melnolix.presenter.BaseCallBackListener;

/**
 * Presenter contract for student data; results arrive only through the listener.
 */
public interface StudentPresenter {

    /**
     * 获得学员数据
     * @param studentId
     * @param accessToken
     * @param listener
     */
    void fetchStudent(String studentId, String accessToken, BaseCallBackListener<Student> listener);

    /**
     * 获取课程数量统计
     * @param studentId
     * @param studentPhaseId
     * @param courseId
     * @param listener
     */
    void fetchStudentCourseCount(String studentId, String studentPhaseId, String courseId, BaseCallBackListener<StudentCourseCount> listener);

}
