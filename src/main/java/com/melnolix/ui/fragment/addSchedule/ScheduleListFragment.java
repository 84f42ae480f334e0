/*
 * Lists a coach's schedule events, filtered by the pendingReview value from the fragment
 * arguments, and pages through them with links from each response. getScheduleList() with no
 * argument fetches the first page, replaces the list and builds a new adapter.
 * getScheduleList(url) fetches the next-page link, appends to the list and only notifies the
 * adapter. Two pull gestures trigger a reload: the XListView header, and a SwipeRefreshLayout that
 * is shown only when the list is empty. isRefresh and isOnLoadMore stop a gesture from starting a
 * second request while one is still running. refreshUI() switches between the list and the empty
 * view.
 */
package com.melnolix.ui.fragment.addSchedule;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolix.R;
import com.melnolix.model.coach.ScheduleEvent;
import com.melnolix.model.response.ScheduleEventList;
import com.melnolix.presenter.BaseCallBackListener;
import com.melnolix.presenter.coach.CoachPresenter;
import com.melnolix.presenter.coach.CoachPresenterImpl;
import com.melnolix.ui.adapter.addSchedule.ScheduleAdapter;
import com.melnolix.ui.widget.pullToRefreshView.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * @file ScheduleListFragment
 * @brief coach schedule list
 */
public class ScheduleListFragment extends Fragment implements XListView.IXListViewListener {
    // Context Environment
    private Context mContext;
    /**
     * Created in onViewCreated from the host activity; it is used for both the first-page fetch
     * and the next-page fetch.
     */
    private CoachPresenter mCoachPresenter;

    private String mCoachId;
    private String mAccessToken;

    /**
     * The default is replaced in onViewCreated by the argument value. refreshUI() calls equals on
     * it, so a null argument would throw there.
     */
    private String mPendingReview = "0";

    private XListView xlvScheduleList;
    private LinearLayout llyNoSchedule;
    private SwipeRefreshLayout mSrlNoSchedule;
    private ScrollView mSvNoSchedule;
    private ImageView mIvNoSchedule;
    private TextView mTvNoSchedule;

    private ArrayList<ScheduleEvent> mScheduleEventList = new ArrayList<ScheduleEvent>();
    private ScheduleAdapter mAdapter;

    /**
     * Not assigned anywhere in this class, so the first-page request always sends it as null.
     */
    private String page;
    /**
     * Page size, sent as a string with every first-page request.
     */
    private String per_page = "10";

    private String linkSelf;
    /**
     * Next-page link from the last response; when it is empty, load-more is turned off and
     * onLoadMore() does not fetch.
     */
    private String linkNext;
    private String linkPrevious;

    /**
     * Set while a next-page request is running and cleared in both of its callbacks, so a second
     * pull-up during a load is ignored.
     */
    private boolean isOnLoadMore = false;
    /**
     * Set only by the swipe listener and cleared in both first-page callbacks; the XListView
     * pull-down does not check it.
     */
    private boolean isRefresh = false;

    /**
     * The bundle keys must match the ones read in onViewCreated.
     */
    public static Fragment instance(String coachId, String accessToken, String pendingReview) {
        ScheduleListFragment sf = new ScheduleListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("coachId", coachId);
        bundle.putString("accessToken", accessToken);
        bundle.putString("pendingReview", pendingReview);

        sf.setArguments(bundle);
        return sf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        mCoachPresenter = new CoachPresenterImpl(mContext);

        Bundle bundle = getArguments();
        mCoachId = bundle.getString("coachId");
        mAccessToken = bundle.getString("accessToken");
        mPendingReview = bundle.getString("pendingReview");

        xlvScheduleList = (XListView)view.findViewById(R.id.xlv_schedule_list);
        llyNoSchedule = (LinearLayout)view.findViewById(R.id.lly_no_schedule);
        mSrlNoSchedule = (SwipeRefreshLayout)view.findViewById(R.id.srl_no_schedule);
        mSvNoSchedule = (ScrollView)view.findViewById(R.id.sv_no_schedule);
        mIvNoSchedule = (ImageView)view.findViewById(R.id.iv_no_schedule);
        mTvNoSchedule = (TextView)view.findViewById(R.id.tv_no_schedule);

        xlvScheduleList.setPullRefreshEnable(true);
        xlvScheduleList.setPullLoadEnable(true);
        xlvScheduleList.setAutoLoadEnable(true);

        xlvScheduleList.setXListViewListener(this);
        xlvScheduleList.setRefreshTime(getTime());

        // On the first view, linkNext is still null, so load-more stays off until a response
        // brings a next link. If the view is recreated, the field keeps its earlier value.
        if(TextUtils.isEmpty(linkNext)) {
            // disable pull up
            xlvScheduleList.setPullLoadEnable(false);
        }
        else {
            xlvScheduleList.setPullLoadEnable(true);
        }

        mSrlNoSchedule.setOnRefreshListener(mRefreshListener);
        mSrlNoSchedule.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The first fetch runs at once, so the list or the empty view is chosen as soon as the
        // first response arrives.
        getScheduleList();
    }

    private String getTime() {
        // Formats the current time as month-day and 24-hour time with no year, for the "last
        // refreshed" label.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss",
                Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * @brief fetch the first page of schedule events and update UI
     */
    private void getScheduleList() {
        mCoachPresenter.fetchScheduleEventList(mCoachId,
                page,
                per_page,
                mPendingReview,
                mAccessToken,
                new BaseCallBackListener<ScheduleEventList>() {
                    @Override
                    public void onSuccess(ScheduleEventList data) {
                        // The whole list is replaced, which is why a new adapter is built below
                        // rather than only notified.
                        mScheduleEventList = data.getData();
                        linkSelf = data.getLinks().getSelf();
                        linkNext = data.getLinks().getNext();
                        linkPrevious = data.getLinks().getPrevious();

                        mSrlNoSchedule.setRefreshing(false);

                        // Update UI
                        isRefresh = false;

                        if (TextUtils.isEmpty(linkNext)) {
                            // disable pull up
                            xlvScheduleList.setPullLoadEnable(false);
                        } else {
                            xlvScheduleList.setPullLoadEnable(true);
                        }

                        // Any change the adapter reports reloads from the first page through
                        // getScheduleList().
                        mAdapter = new ScheduleAdapter(mContext,
                                                       mScheduleEventList,
                                                       R.layout.adapter_schedule_item,
                                                       mPendingReview,
                                                       new ScheduleAdapter.AdapterChangeListener() {
                            @Override
                            public boolean onAdapterChange() {
                                getScheduleList();
                                return true;
                            }
                        });

                        // Set adapter to schedule list
                        xlvScheduleList.setAdapter(mAdapter);

                        onLoad();
                        // refreshUI() runs after the list is replaced; a null or empty result
                        // switches to the empty view.
                        refreshUI();
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        // A failed first-page fetch shows the message, stops both refresh headers
                        // and clears isRefresh. The current list stays.
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        mSrlNoSchedule.setRefreshing(false);
                        isRefresh = false;
                        onLoad();
                    }
                });
    }

    /**
     * Pull list down need refresh
     */
    SwipeRefreshLayout.OnRefreshListener mRefreshListener = new
            SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Stops repeated swipes from sending overlapping first-page requests while one
                    // is running.
                    if (!isRefresh) {
                        isRefresh = true;
                        getScheduleList();
                    }
                }
            };

    @Override
    public void onRefresh() {
        // A pull-down resets the load-more guard so paging can start again from the new first
        // page.
        isOnLoadMore = false;
        getScheduleList();

        // Uses linkNext as it stands when getScheduleList() returns; the success callback checks
        // it again with the new link.
        if (TextUtils.isEmpty(linkNext)) {
            // disable pull up
            xlvScheduleList.setPullLoadEnable(false);
        } else {
            xlvScheduleList.setPullLoadEnable(true);
        }
    }

    @Override
    public void onLoadMore() {
        // With no next link or a load already running, this only stops the footer spinner. For
        // example, after a first page of 10 with a next link, the first pull-up sets the flag and
        // fetches that link, and further pull-ups just stop the spinner until the callback clears
        // the flag.
        if (TextUtils.isEmpty(linkNext) || isOnLoadMore) {
            onLoad();
        } else {
            isOnLoadMore = true;
            getScheduleList(linkNext);
        }
    }

    /**
     * Stop refresh and load more, update refresh time
     */
    private void onLoad() {
        // Stops both the header and the footer, because this method ends both refresh and
        // load-more.
        xlvScheduleList.stopRefresh();
        xlvScheduleList.stopLoadMore();
        xlvScheduleList.setRefreshTime(getTime());
    }

    /**
     * @brief fetch the next page of schedule events and update UI
     */
    private void getScheduleList(String url) {
        mCoachPresenter.fetchScheduleEventList(url,
                mAccessToken,
                new BaseCallBackListener<ScheduleEventList>() {
                    @Override
                    public void onSuccess(ScheduleEventList data) {
                        ArrayList<ScheduleEvent> newScheduleList = data.getData();
                        // Appends only a non-empty page, so an empty or null page leaves the
                        // current items as they are.
                        if (null != newScheduleList && newScheduleList.size() > 0) {
                            mScheduleEventList.addAll(newScheduleList);
                        }

                        linkSelf = data.getLinks().getSelf();
                        linkNext = data.getLinks().getNext();
                        linkPrevious = data.getLinks().getPrevious();

                        if (TextUtils.isEmpty(linkNext)) {
                            // disable pull up
                            xlvScheduleList.setPullLoadEnable(false);
                        } else {
                            xlvScheduleList.setPullLoadEnable(true);
                        }

                        // The adapter is normally left from the first-page fetch. It is rebuilt
                        // here only when none exists yet.
                        if (mAdapter != null ) {
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAdapter = new ScheduleAdapter(mContext,
                                    mScheduleEventList,
                                    R.layout.adapter_schedule_item,
                                    mPendingReview,
                                    new ScheduleAdapter.AdapterChangeListener() {
                                        @Override
                                        public boolean onAdapterChange() {
                                            getScheduleList();
                                            return true;
                                        }
                            });

                            // Set adapter to schedule list
                            xlvScheduleList.setAdapter(mAdapter);
                        }

                        // Cleared before onLoad() so the next pull-up can fetch the following
                        // link.
                        isOnLoadMore = false;
                        onLoad();
                        refreshUI();
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        // The flag is cleared here too, or onLoadMore would stop fetching for good.
                        Toast.makeText(mContext,
                                message,
                                Toast.LENGTH_SHORT).show();
                        isOnLoadMore = false;
                        onLoad();
                    }
                });
    }

    /**
     * @brief update schedule fragment UI
     */
    private void refreshUI() {
        // With items, only the list is visible. With none, the empty view and its swipe-to-refresh
        // are shown.
        if (null != mScheduleEventList && mScheduleEventList.size() > 0) {
            xlvScheduleList.setVisibility(View.VISIBLE);
            llyNoSchedule.setVisibility(View.GONE);
            mSrlNoSchedule.setVisibility(View.GONE);

            mSvNoSchedule.setVisibility(View.GONE);
            mIvNoSchedule.setVisibility(View.GONE);
            mTvNoSchedule.setVisibility(View.GONE);
        } else {
            xlvScheduleList.setVisibility(View.GONE);
            llyNoSchedule.setVisibility(View.VISIBLE);
            mSrlNoSchedule.setVisibility(View.VISIBLE);

            mSvNoSchedule.setVisibility(View.VISIBLE);
            // The empty-state image and text appear only when pendingReview is "0". For other
            // values, the empty view stays blank.
            mIvNoSchedule.setVisibility(mPendingReview.equals("0") ? View.VISIBLE : View.GONE);
            mTvNoSchedule.setVisibility(mPendingReview.equals("0") ? View.VISIBLE : View.GONE);
        }
    }
}
