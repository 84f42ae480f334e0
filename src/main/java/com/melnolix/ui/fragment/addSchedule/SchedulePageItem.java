package com.melnolix.ui.fragment.addSchedule;

import android.support.v4.app.Fragment;

/**
 * @file SchedulePageItem
 * @brief an item that creates a fragment and holds its title
 */
public class SchedulePageItem {
    // coach id
    private String mCoachId;

    // access token
    private String mAccessToken;

    // page title
    private String mTitle;

    // pending review
    private String mPendingReview;

    /**
     * The values are stored as given and later passed unchanged to the fragment arguments.
     */
    public SchedulePageItem(String coachId,
                            String accessToken,
                            String title,
                            String pendingReview) {
        mCoachId = coachId;
        mAccessToken = accessToken;
        mTitle = title;
        mPendingReview = pendingReview;
    }

    /**
     * Each call creates a new fragment instance. The item does not keep a reference to it.
     */
    public Fragment createFragment() {
        return ScheduleListFragment.instance(mCoachId, mAccessToken, mPendingReview);
    }

    public String getTitle() {
        return mTitle;
    }

}
