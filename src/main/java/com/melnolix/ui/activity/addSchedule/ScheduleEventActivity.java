/*
 * Shows a coach's schedule as two swipeable tabs and serves as one page of a three-button bottom
 * bar. onCreate binds the views, attaches one shared click listener, then builds the tab list from
 * the saved user's coach id and access token. That list is handed to a ViewPager whose adapter
 * also names the tabs for the SlidingTabLayout.
 */
package com.melnolix.ui.activity.addSchedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolix.R;
import com.melnolix.ui.activity.HHBaseActivity;
import com.melnolix.ui.activity.myPage.MyPageActivity;
import com.melnolix.ui.activity.studentList.StudentListActivity;
import com.melnolix.ui.fragment.addSchedule.SchedulePageItem;
import com.melnolix.ui.widget.slidingTabLayout.SlidingTabLayout;
import com.melnolix.utils.SharedPreferencesUtil;
import com.melnolix.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ScheduleEventActivity extends HHBaseActivity {

    private SlidingTabLayout mTabLayout;
    private TextView mTvAddSchedule;
    private ViewPager mViewPager;
    private LinearLayout mLlyMyPage;
    private LinearLayout mLlyStudentList;
    private LinearLayout mLlyTrainTime;
    /**
     * One entry per tab, in display order. The adapter reads count, fragments and titles from this
     * list, so it is filled in loadDatas before the adapter is set.
     */
    private List<SchedulePageItem> mTab = new ArrayList<SchedulePageItem>();
    /**
     * Shared by all four clickable views and dispatched by view id. The train-time bar button has
     * no case, so clicking it on this page does nothing.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_schedule_add_time:
                    Intent intent = new Intent(ScheduleEventActivity.this, AddScheduleActivity.class);
                    // Opened without finish(), so Back from the add screen returns here.
                    startActivity(intent);
                    break;
                case R.id.lly_my_page:
                    Intent intentMyPage = new Intent(ScheduleEventActivity.this, MyPageActivity.class);
                    startActivity(intentMyPage);
                    // finish() closes this page, so moving between bar pages replaces it rather
                    // than stacking it.
                    finish();
                    break;
                case R.id.lly_student_list:
                    Intent intentStudentList = new Intent(ScheduleEventActivity.this, StudentListActivity.class);
                    startActivity(intentStudentList);
                    finish();
                    break;
            }
        }
    };
    /**
     * Time in ms of the last hint-showing Back press. Starting at 0 puts the first press outside
     * the two-second window.
     */
    private long exitTime = 0l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        initViews();
        initEvents();
        loadDatas();
    }
    private void initViews(){
        mTvAddSchedule = Util.instance(this).$(this, R.id.tv_schedule_add_time);
        mViewPager = Util.instance(this).$(this, R.id.vp_schedule_list);
        mTabLayout = Util.instance(this).$(this, R.id.stl_schedule_list);
        mLlyMyPage = Util.instance(this).$(this, R.id.lly_my_page);
        mLlyStudentList = Util.instance(this).$(this, R.id.lly_student_list);
        mLlyTrainTime = Util.instance(this).$(this, R.id.lly_train_time);
    }
    private void initEvents(){
        mTvAddSchedule.setOnClickListener(mClickListener);
        mLlyMyPage.setOnClickListener(mClickListener);
        mLlyStudentList.setOnClickListener(mClickListener);
        mLlyTrainTime.setOnClickListener(mClickListener);
    }
    private void loadDatas(){
        SharedPreferencesUtil spUtil = new SharedPreferencesUtil(this);
        String coachId = spUtil.getUser().getCoach().getId();
        String accessToken = spUtil.getUser().getSession().getAccess_token();
        // The last argument tells the two tabs apart: "0" for the first and "1" for the second.
        mTab.add(new SchedulePageItem(coachId, accessToken, "已发布课程", "0"));
        mTab.add(new SchedulePageItem(coachId, accessToken, "待评级课程", "1"));

        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);
    }
    private class ViewPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabItemName{

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for
            // the position yet.
            return mTab.get(position).createFragment();
        }

        @Override
        public int getCount() {
            return mTab.size();
        }

        @Override
        public String getTabName(int position) {
            return mTab.get(position).getTitle();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back must be pressed twice within two seconds to exit
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // For example, presses at 10,000 and 11,500 ms differ by 1,500, so the second press
            // exits. A second press at 12,500 ms shows the hint again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {

                finish();
                // After finish(), System.exit(0) ends the whole process, not only this activity.
                System.exit(0);
            }
            // Returning true consumes Back in both branches, so the default handling never closes
            // the page on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
