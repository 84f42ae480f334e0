/*
 * Presents a coach's students in two swipeable tabs, current and passed, plus a bottom bar for
 * moving to the other main screens. Tab titles and the arguments each fragment needs are built
 * from the stored user before the adapter is attached. ViewPagerAdapter reads pages and titles
 * from mTab, and SlidingTabLayout takes its tab names from the adapter. A back press needs a
 * second press within two seconds to exit the process.
 */
package com.melnolix.ui.activity.studentList;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melnolix.R;
import com.melnolix.ui.activity.HHBaseActivity;
import com.melnolix.ui.activity.addSchedule.ScheduleEventActivity;
import com.melnolix.ui.activity.myPage.MyPageActivity;
import com.melnolix.ui.fragment.studentList.StudentPageItem;
import com.melnolix.ui.widget.slidingTabLayout.SlidingTabLayout;
import com.melnolix.utils.SharedPreferencesUtil;
import com.melnolix.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class StudentListActivity extends HHBaseActivity {

    private ViewPager mViewPager;
    private SlidingTabLayout mTabLayout;
    /**
     * Filled once in loadDatas; the list order is the page and tab order.
     */
    private List<StudentPageItem> mTab = new ArrayList<>();
    private LinearLayout mLlyMyPage;
    private LinearLayout mLlyStudentList;
    private LinearLayout mLlyTrainTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list);

        initViews();
        initEvents();
        loadDatas();
    }

    private void initViews() {
        mViewPager = Util.instance(this).$(this, R.id.vp_student_list);
        mTabLayout = Util.instance(this).$(this, R.id.stl_student_list);
        mLlyMyPage = Util.instance(this).$(this, R.id.lly_my_page);
        mLlyStudentList = Util.instance(this).$(this, R.id.lly_student_list);
        mLlyTrainTime = Util.instance(this).$(this, R.id.lly_train_time);
    }

    private void initEvents() {
        mLlyMyPage.setOnClickListener(mClickListener);
        mLlyStudentList.setOnClickListener(mClickListener);
        mLlyTrainTime.setOnClickListener(mClickListener);
    }

    private void loadDatas() {
        SharedPreferencesUtil spUtil = new SharedPreferencesUtil(this);
        String coachId = spUtil.getUser().getCoach().getId();
        String accessToken = spUtil.getUser().getSession().getAccess_token();
        // Both counts are stored as strings, and a non-numeric value makes parseInt throw
        // NumberFormatException here.
        int activeCount = Integer.parseInt(spUtil.getUser().getCoach().getActive_student_count());
        int totalCount = Integer.parseInt(spUtil.getUser().getCoach().getTotal_student_count());

        // The passed count is the total minus the active count, e.g. total 10 and active 4 give
        // titles with 4 and 6. The "1" and "0" arguments set which tab lists current and which
        // lists passed students.
        mTab.add(new StudentPageItem("当前学员（" + activeCount + "）", "1", coachId, accessToken));
        mTab.add(new StudentPageItem("通过学员（" + (totalCount - activeCount) + "）", "0", coachId, accessToken));
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // The tab strip is bound after the adapter is set, so it can read page count and names
        // from it.
        mTabLayout.setViewPager(mViewPager);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent it;

            switch (v.getId()) {
                case R.id.lly_my_page:

                    it = new Intent(StudentListActivity.this, MyPageActivity.class);
                    startActivity(it);
                    // Each bar target replaces this screen instead of stacking on it.
                    finish();

                    break;

                case R.id.lly_train_time:

                    it = new Intent(StudentListActivity.this, ScheduleEventActivity.class);
                    startActivity(it);
                    finish();

                    break;

                // This screen is the student list, so its own bar entry does nothing.
                case R.id.lly_student_list:



                    break;
            }

        }
    };

    /**
     * FragmentPagerAdapter calls getItem only for positions with no fragment yet, so
     * createFragment is not run on every swipe.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabItemName {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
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

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: the first press shows the toast and records the time. A second press 1500
            // ms later exits. A second press 2500 ms later shows the toast again and records a new
            // time.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // Finishing alone would leave the process running, so it is then ended outright.
                System.exit(0);
            }

            // Returning true consumes the back key, so the default finish does not run on the
            // first press.
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }
}
