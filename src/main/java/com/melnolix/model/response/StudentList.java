package com.melnolix.model.response;

import com.melnolix.model.BaseModel;
import com.melnolix.model.student.Student;

import java.util.ArrayList;

/**
 * One page of students with its paging links.
 */
public class StudentList extends BaseModel {
    /**
     * Holds only one page of students. Fetch the next page from links.next.
     */
    private ArrayList<Student> data;
    private Links links;

    public ArrayList<Student> getData() {
        return data;
    }

    public Links getLinks() {
        return links;
    }
}
