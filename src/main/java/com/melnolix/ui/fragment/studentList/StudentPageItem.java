/*
 * Holds a page title together with the arguments for one student list page, and builds the
 * matching list fragment on request.
 */
package com.melnolix.ui.fragment.studentList;

import android.support.v4.app.Fragment;

public class StudentPageItem {
    private String mTitle;
    private String mActiveStudent;
    private String mCoachId;
    private String mAccessToken;

    public StudentPageItem(String title, String activeStudent, String coachId, String accessToken) {
        this.mTitle = title;
        this.mActiveStudent = activeStudent;
        this.mCoachId = coachId;
        this.mAccessToken = accessToken;
    }

    /**
     * Each call returns a new fragment carrying this item's active flag, coach id and token.
     */
    public Fragment createFragment() {
        return StudentListFragment.instance(mActiveStudent, mCoachId, mAccessToken);
    }

    public String getTitle() {
        return mTitle;
    }
}
