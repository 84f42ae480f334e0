/*
 * Shows one coach's students as a paged pull-to-refresh list and opens a detail screen when a row
 * is tapped. The first page is requested through the presenter with the coach id, page size and
 * active flag. Later pages follow the "next" link that comes back with each response. Every
 * response overwrites the self, next and previous links, and pull-to-load stays enabled only while
 * a next link exists. Both the success and failure callbacks end in onLoad, which stops the list's
 * refresh and load-more indicators.
 */
package com.melnolix.ui.fragment.studentList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.melnolix.R;
import com.melnolix.model.response.StudentList;
import com.melnolix.model.student.Student;
import com.melnolix.presenter.BaseCallBackListener;
import com.melnolix.presenter.coach.CoachPresenter;
import com.melnolix.presenter.coach.CoachPresenterImpl;
import com.melnolix.ui.activity.studentList.StudentInfoStageActivity;
import com.melnolix.ui.adapter.studentList.StudentItemAdapter;
import com.melnolix.ui.widget.pullToRefreshView.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class StudentListFragment extends Fragment implements XListView.IXListViewListener {
    private CoachPresenter mCoachPresenter;
    private Context mContext;
    private XListView xlvStudentList;
    private ArrayList<Student> mStudentList = new ArrayList<>();
    private StudentItemAdapter mAdapter;
    private Handler mHandler;
    private int mRefreshIndex = 0;
    private String page;
    /**
     * Page size for the first-page request, sent as a string.
     */
    private String per_page = "10";
    private String linkSelf;
    private String linkNext;
    private String linkPrevious;
    /**
     * Default is replaced in onViewCreated by the value from the arguments bundle.
     */
    private String mActiveStudent = "1";
    private String mCoachId;
    private String mAccessToken;
    /**
     * Stops a second next-page request from starting while one is still running. onLoadMore sets
     * it, and both callbacks of the paged fetch and onRefresh clear it.
     */
    private boolean isOnLoadMore = false;

    /**
     * The three values travel in the fragment's arguments bundle so that they survive when the
     * system re-creates the fragment. onViewCreated reads them back under the same keys.
     */
    public static Fragment instance(String activeStudent, String coachId, String accessToken) {
        StudentListFragment fragment = new StudentListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activeStudent", activeStudent);
        bundle.putString("coachId", coachId);
        bundle.putString("accessToken", accessToken);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_student_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContext = getActivity();
        mCoachPresenter = new CoachPresenterImpl(mContext);
        Bundle bundle = getArguments();
        mActiveStudent = bundle.getString("activeStudent");
        mCoachId = bundle.getString("coachId");
        mAccessToken = bundle.getString("accessToken");

        mHandler = new Handler();
        xlvStudentList = (XListView) view.findViewById(R.id.xlv_student_list);

        xlvStudentList.setPullRefreshEnable(true);
        xlvStudentList.setPullLoadEnable(true);
        xlvStudentList.setAutoLoadEnable(true);
        xlvStudentList.setXListViewListener(this);
        xlvStudentList.setRefreshTime(getTime());

        // On a first creation linkNext is still null, so load-more starts disabled until a
        // response reports a next link.
        if (TextUtils.isEmpty(linkNext)) {
            xlvStudentList.setPullLoadEnable(false);
        } else {
            xlvStudentList.setPullLoadEnable(true);
        }

        xlvStudentList.setOnItemClickListener(mItemClickListener);

        // Starts the first-page request. The list has no adapter and shows no rows until the
        // success callback sets one.
        getStudentList();
    }

    /**
     * Builds the label shown as the last-refresh time: month-day and 24-hour time, without a year.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * Fetches the first page and replaces the whole list. A new adapter is built over the returned
     * data, which drops any pages that load-more appended earlier.
     */
    private void getStudentList() {
        mCoachPresenter.fetchStudents(mCoachId, page, per_page, mActiveStudent, mAccessToken, new BaseCallBackListener<StudentList>() {
            @Override
            public void onSuccess(StudentList data) {
                mStudentList = data.getData();
                linkSelf = data.getLinks().getSelf();
                linkNext = data.getLinks().getNext();
                linkPrevious = data.getLinks().getPrevious();

                if (TextUtils.isEmpty(linkNext)) {
                    xlvStudentList.setPullLoadEnable(false);
                } else {
                    xlvStudentList.setPullLoadEnable(true);
                }
                mAdapter = new StudentItemAdapter(mContext, mStudentList, R.layout.view_student_item, mActiveStudent);
                xlvStudentList.setAdapter(mAdapter);
                onLoad();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                onLoad();
            }
        });
    }

    /**
     * Fetches the page at nextUrl and appends its students to mStudentList. The existing adapter
     * is notified rather than replaced, so rows already loaded stay in place.
     */
    private void getStudentList(String nextUrl) {
        mCoachPresenter.fetchStudents(nextUrl, mAccessToken, new BaseCallBackListener<StudentList>() {
            @Override
            public void onSuccess(StudentList data) {
                ArrayList<Student> dataList = data.getData();

                // A null or empty page adds nothing, but the links are still updated below. An
                // empty last page with no next link therefore still turns load-more off.
                if (dataList != null && dataList.size() > 0) {
                    mStudentList.addAll(dataList);
                }

                linkSelf = data.getLinks().getSelf();
                linkNext = data.getLinks().getNext();
                linkPrevious = data.getLinks().getPrevious();

                if (TextUtils.isEmpty(linkNext)) {
                    xlvStudentList.setPullLoadEnable(false);
                } else {
                    xlvStudentList.setPullLoadEnable(true);
                }

                // If no adapter exists yet, one is created over the accumulated list instead of
                // being notified.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter = new StudentItemAdapter(mContext, mStudentList, R.layout.view_student_item, mActiveStudent);
                    xlvStudentList.setAdapter(mAdapter);
                }

                isOnLoadMore = false;
                onLoad();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                isOnLoadMore = false;
                onLoad();
            }
        });
    }

    /**
     * Reloads from the first page. The pull-load check below runs right after the request is sent,
     * so it uses the links from the previous response; the success callback sets it again from the
     * new links.
     */
    @Override
    public void onRefresh() {
        isOnLoadMore = false;
        getStudentList();

        if (TextUtils.isEmpty(linkNext)) {
            xlvStudentList.setPullLoadEnable(false);
        } else {
            xlvStudentList.setPullLoadEnable(true);
        }
    }

    @Override
    public void onLoadMore() {
        // With no next link, or with a fetch already running, only the loading indicator is
        // stopped, so the list does not stay stuck in its loading state.
        if (TextUtils.isEmpty(linkNext) || isOnLoadMore) {
            onLoad();
        } else {
            isOnLoadMore = true;
            getStudentList(linkNext);
        }
    }

    /**
     * Runs at the end of every fetch callback and whenever a load-more request is skipped.
     */
    private void onLoad() {
        xlvStudentList.stopRefresh();
        xlvStudentList.stopLoadMore();
        xlvStudentList.setRefreshTime(getTime());
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent(mContext, StudentInfoStageActivity.class);
            Bundle bundle = new Bundle();
            // the list's header view takes position 0
            bundle.putSerializable("student", mStudentList.get(position - 1));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

}
