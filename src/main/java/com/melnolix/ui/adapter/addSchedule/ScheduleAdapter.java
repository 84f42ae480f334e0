/*
 * Binds a list of ScheduleEvent objects to list rows, each showing the date, the time range, the
 * course name, a student count, a phase label and a grid of student avatars. The pending-review
 * flag passed to the constructor picks the mode. With "0" the row shows registered and maximum
 * counts, and avatar clicks open StudentInfoStageActivity. With "1" the row shows how many
 * students are still to be rated. Avatars get masks, and clicking an unrated student runs
 * fetchStudentCourseCount, then StudentLevelDialog, then upgradeStudent, and on success calls the
 * AdapterChangeListener. The user is read once in the constructor, and every rating uses it.
 */
package com.melnolix.ui.adapter.addSchedule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolix.R;
import com.melnolix.model.coach.ScheduleEvent;
import com.melnolix.model.response.StudentCourseCount;
import com.melnolix.model.student.Student;
import com.melnolix.model.user.User;
import com.melnolix.presenter.BaseCallBackListener;
import com.melnolix.presenter.coach.CoachPresenter;
import com.melnolix.presenter.coach.CoachPresenterImpl;
import com.melnolix.presenter.student.StudentPresenter;
import com.melnolix.presenter.student.StudentPresenterImpl;
import com.melnolix.ui.activity.studentList.StudentInfoStageActivity;
import com.melnolix.ui.dialog.StudentLevelDialog;
import com.melnolix.ui.widget.circleImageView.CircleImageView;
import com.melnolix.utils.SharedPreferencesUtil;
import com.melnolix.utils.Util;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * A plain BaseAdapter over a caller-supplied list: the list is kept by reference, so the caller
 * must call notifyDataSetChanged after changing it.
 */
public class ScheduleAdapter extends BaseAdapter {
    private Context mContext;
    private List<ScheduleEvent> mScheduleEventList;
    private int mResource;
    private LayoutInflater mInflator;
    /**
     * Only "0" and "1" are handled by name. Any other value shows avatars without masks or clicks
     * and still uses the "still to rate" count text.
     */
    private String mPendingReview = "0";
    private SharedPreferencesUtil spUtil;
    /**
     * Shared by every row: each show replaces the reference, and the callbacks dismiss whichever
     * progress dialog was stored last.
     */
    private ProgressDialog pd;
    private StudentPresenter studentPresenter;
    private CoachPresenter coachPresenter;
    private User mUser;
    /**
     * Holds the rating dialog created most recently, so the upgrade success callbacks can close
     * it.
     */
    private StudentLevelDialog studentLevelDialog;
    private AdapterChangeListener mAdapterChangeListener;

    /**
     * The user is loaded here only once. The rating path later reads its coach id, coach city id
     * and session access token.
     */
    public ScheduleAdapter(Context context, List<ScheduleEvent> scheduleEventList, int resource, String pendingReview, AdapterChangeListener adapterChangeListener) {
        mContext = context;
        mScheduleEventList = scheduleEventList;
        mResource = resource;
        mPendingReview = pendingReview;
        spUtil = new SharedPreferencesUtil(mContext);
        studentPresenter = new StudentPresenterImpl(mContext);
        coachPresenter = new CoachPresenterImpl(mContext);
        mUser = spUtil.getUser();
        mAdapterChangeListener = adapterChangeListener;
    }

    /**
     * Caches the row's child views and is stored as the view's tag, so a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder {
        TextView tvDate;
        TextView tvTime;
        TextView tvCourseName;
        TextView tvStudentCounts;
        TextView tvPhaseName;
        LinearLayout llyStudentAvatar;
    }

    @Override
    public int getCount() {
        return mScheduleEventList.size();
    }

    @Override
    public Object getItem(int position) {
        return mScheduleEventList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            // The inflater and the holder lookups run only when no recycled view is supplied.
            mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflator.inflate(mResource, null);
            holder = new ViewHolder();
            holder.tvDate = (TextView) view.findViewById(R.id.tv_adapter_schedule_date);
            holder.llyStudentAvatar = (LinearLayout) view.findViewById(R.id.tv_adapter_lly_student_avatar);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_adapter_schedule_time);
            holder.tvCourseName = (TextView) view.findViewById(R.id.tv_adapter_schedule_course_name);
            holder.tvStudentCounts = (TextView) view.findViewById(R.id.tv_adapter_schedule_person);
            holder.tvPhaseName = (TextView) view.findViewById(R.id.tv_adapter_schedule_phase_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ScheduleEvent scheduleEvent = mScheduleEventList.get(position);
        // New formatters are built on each bind. Start and end times are parsed from "yyyy-MM-dd
        // HH:mm:ss". For example, 08:30:00 and 10:00:00 become the times "08:30" and "10:00".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        String date = "";
        String startTime = "";
        String endTime = "";
        // Both values are parsed before anything is formatted. If either parse fails, the date and
        // both times stay empty, and the row shows a blank date and " 到 ".
        try {
            Date startDate = sdf.parse(scheduleEvent.getStart_time());
            Date endDate = sdf.parse(scheduleEvent.getEnd_time());
            date = dateFormat.format(startDate);
            startTime = timeFormat.format(startDate);
            endTime = timeFormat.format(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.tvDate.setText(date);
        // Avatar rows are rebuilt on every bind: the rows of the event a recycled view showed before
        // are removed first, so the avatars and their clicks always belong to this event.
        holder.llyStudentAvatar.removeAllViews();
        {
            // Filled slots follow the size of the registered students list, not
            // getRegistered_st_count.
            int studentsCount = scheduleEvent.getRegistered_students().size();
            // Rows of four avatar slots: registered students first, then empty slots up to the maximum
            for (int i = 0; i < (scheduleEvent.getMax_st_count() + 3) / 4; i++) {
                LinearLayout.LayoutParams llyAvatarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Sizes and margins are given in dp and converted to pixels through Util.dip2px.
                llyAvatarParams.setMargins(0, Util.instance(mContext).dip2px(10), 0, 0);
                LinearLayout llyAvatar = new LinearLayout(mContext);
                llyAvatar.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < 4; j++) {
                    CircleImageView civStudentAvatar = new CircleImageView(mContext);
                    LinearLayout.LayoutParams cirAvatarParams = new LinearLayout.LayoutParams(Util.instance(mContext).dip2px(56), Util.instance(mContext).dip2px(56));
                    cirAvatarParams.setMargins(Util.instance(mContext).dip2px(20), Util.instance(mContext).dip2px(10), 0, 0);
                    // Slot index is i*4+j. For example, row 1, column 2 is slot 6 and takes the
                    // seventh registered student.
                    if (studentsCount > i * 4 + j) {
                        final Student student = scheduleEvent.getRegistered_students().get(i * 4 + j);
                        getStudentAvatar(student.getAvatar(), civStudentAvatar);
                        // In normal mode every registered student's avatar opens that student's
                        // detail screen.
                        if (mPendingReview.equals("0")) {
                            civStudentAvatar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, StudentInfoStageActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The student id travels as a Serializable extra under the key
                                    // "studentId".
                                    bundle.putSerializable("studentId", student.getId());
                                    intent.putExtras(bundle);
                                    mContext.startActivity(intent);
                                }
                            });
                        } else if (mPendingReview.equals("1")) {
                            // In review mode a student whose reviewed value is "0" gets the
                            // pending mask and the rating flow. Any other value takes the
                            // light-mask branch below.
                            if (student.getReviewed().equals("0")) {
                                civStudentAvatar.onDrawPendingReviewMask();
                                civStudentAvatar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A progress dialog covers the fetch. Both callbacks
                                        // dismiss it.
                                        pd = ProgressDialog.show(mContext, null, "加载中，请稍后...");
                                        // Fetches a count for the student's phase and current
                                        // course. The count is then passed into the rating dialog.
                                        studentPresenter.fetchStudentCourseCount(student.getId(), student.getPhase(), student.getCurrent_course(), new BaseCallBackListener<StudentCourseCount>() {
                                            @Override
                                            public void onSuccess(StudentCourseCount data) {
                                                pd.dismiss();
                                                // The dialog gets the avatar, the name, the phase
                                                // name looked up for the coach's city, and the
                                                // fetched count.
                                                studentLevelDialog = new StudentLevelDialog(mContext, new StudentLevelDialog.OnUpgradeListener() {
                                                    @Override
                                                    public boolean upgrade(boolean canUpgrade) {
                                                        // The choice in the dialog only changes the flag
                                                        // sent to upgradeStudent: "1" when upgrading, "0"
                                                        // otherwise. The two branches are otherwise
                                                        // identical.
                                                        if (canUpgrade) {
                                                            pd = ProgressDialog.show(mContext, null, "评级中，请稍后...");
                                                            coachPresenter.upgradeStudent(mUser.getCoach().getId(), student.getId(), "1", mUser.getSession().getAccess_token(), new BaseCallBackListener<Student>() {
                                                                @Override
                                                                public void onSuccess(Student data) {
                                                                    pd.dismiss();
                                                                    studentLevelDialog.dismiss();
                                                                    // On success both dialogs close and the owner is
                                                                    // told to refresh. The listener's return value is
                                                                    // ignored.
                                                                    mAdapterChangeListener.onAdapterChange();
                                                                }

                                                                @Override
                                                                public void onFailure(String errorEvent, String message) {
                                                                    pd.dismiss();
                                                                    // On failure only the progress dialog closes. The
                                                                    // rating dialog stays open, and the server message
                                                                    // is shown as a toast.
                                                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        } else {
                                                            pd = ProgressDialog.show(mContext, null, "评级中，请稍后...");
                                                            coachPresenter.upgradeStudent(mUser.getCoach().getId(), student.getId(), "0", mUser.getSession().getAccess_token(), new BaseCallBackListener<Student>() {
                                                                @Override
                                                                public void onSuccess(Student data) {
                                                                    pd.dismiss();
                                                                    studentLevelDialog.dismiss();
                                                                    mAdapterChangeListener.onAdapterChange();
                                                                }

                                                                @Override
                                                                public void onFailure(String errorEvent, String message) {
                                                                    pd.dismiss();
                                                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }
                                                        // Returns true right away, before the request
                                                        // finishes and whatever its result.
                                                        return true;
                                                    }
                                                }, student.getAvatar(), student.getName(), spUtil.getPhaseName(student.getPhase(), mUser.getCoach().getCity_id()), data.getCount());
                                                studentLevelDialog.show();
                                            }

                                            @Override
                                            public void onFailure(String errorEvent, String message) {
                                                // A failed count fetch just closes the progress
                                                // dialog: no rating dialog and no message appear.
                                                pd.dismiss();
                                            }
                                        });
                                    }
                                });
                            } else {
                                // Students already rated get the light mask, and their avatar
                                // opens the detail screen just as in normal mode.
                                civStudentAvatar.onDrawLightMask();
                                civStudentAvatar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(mContext, StudentInfoStageActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("studentId", student.getId());
                                        intent.putExtras(bundle);
                                        mContext.startActivity(intent);
                                    }
                                });
                            }
                        }
                        // Registered avatars are added whether or not a click listener was set.
                        llyAvatar.addView(civStudentAvatar, cirAvatarParams);
                    } else if (scheduleEvent.getMax_st_count() > i * 4 + j) {
                        llyAvatar.addView(civStudentAvatar, cirAvatarParams);
                    }
                }
                holder.llyStudentAvatar.addView(llyAvatar, llyAvatarParams);
            }
        }

        // Shows the start and end times joined by " 到 ". Both are empty if parsing failed.
        holder.tvTime.setText(startTime + " 到 " + endTime);
        // The course name is looked up by the service type as a string and the event coach's city
        // id.
        holder.tvCourseName.setText(spUtil.getCourseName(String.valueOf(scheduleEvent.getService_type()), scheduleEvent.getCoach().getCity_id()));
        if (mPendingReview.equals("0")) {
            // Normal mode shows registered over maximum, for example "3人/6人".
            holder.tvStudentCounts.setText(scheduleEvent.getRegistered_st_count() + "人/" + scheduleEvent.getMax_st_count() + "人");
        } else {
            // Review mode shows registered minus reviewed. For example, 5 registered and 2
            // reviewed gives "待评3人".
            holder.tvStudentCounts.setText("待评" + (scheduleEvent.getRegistered_st_count() - scheduleEvent.getReviewed_st_count()) + "人");
        }

        // Phases 1–3 set the label; any other phase clears it, so a recycled view shows nothing of
        // the previous row's.
        if (scheduleEvent.getStudent_phase() == 1) {
            // The newline stacks the two characters vertically in the label.
            holder.tvPhaseName.setText("新\n手");
            holder.tvPhaseName.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
        } else if (scheduleEvent.getStudent_phase() == 2) {
            holder.tvPhaseName.setText("准\n考");
            holder.tvPhaseName.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_green));
        } else if (scheduleEvent.getStudent_phase() == 3) {
            holder.tvPhaseName.setText("待\n考");
            holder.tvPhaseName.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_orange));
        } else {
            holder.tvPhaseName.setText("");
            holder.tvPhaseName.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_gray_light));
        }

        return view;
    }

    /**
     * Picasso loads the image in the background, resized to the same 56dp square as the slot.
     */
    private void getStudentAvatar(String url, CircleImageView civStudentAvatar) {
        final int iconWidth = Util.instance(mContext).dip2px(56);
        final int iconHeight = iconWidth;
        Picasso.with(mContext)
                .load(url)
                .resize(iconWidth, iconHeight)
                .into(civStudentAvatar);
    }

    /**
     * Implemented by the owner of the list and called only after a successful upgradeStudent
     * request, so it can reload the schedule data.
     */
    public interface AdapterChangeListener{
        boolean onAdapterChange();
    }
}
