/*
 * Binds Student records to list rows for a ListView, reusing recycled rows through a ViewHolder
 * kept in the view's tag. Every row shows the student's name and phone and loads the avatar URL
 * with Picasso into a 60dp square. The activeStudent string passed to the constructor decides the
 * rest for the whole list. When it equals "1", the course name, phase name and phase colour are
 * looked up in SharedPreferencesUtil by the student's course or phase together with the city id.
 * Any other value clears the course and shows the fixed label "已拿证".
 */
package com.melnolix.ui.adapter.studentList;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnolix.R;
import com.melnolix.model.student.Student;
import com.melnolix.ui.widget.circleImageView.CircleImageView;
import com.melnolix.utils.SharedPreferencesUtil;
import com.melnolix.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StudentItemAdapter extends BaseAdapter {

    private List<Student> mStudentList;
    private Context mContext;
    private int mResource;
    private LayoutInflater mInflator;
    /**
     * Checked against "1" for every row, so one mode applies to the whole list rather than to each
     * student.
     */
    private String mActiveStudent;
    /**
     * Created once in the constructor and shared by every row's course and phase lookups.
     */
    private SharedPreferencesUtil spUtil;

    public StudentItemAdapter(Context context, List<Student> studentsList, int resource, String activeStudent) {
        this.mContext = context;
        this.mStudentList = studentsList;
        this.mResource = resource;
        this.mActiveStudent = activeStudent;
        spUtil = new SharedPreferencesUtil(mContext);
    }

    @Override
    public int getCount() {
        return mStudentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mStudentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not tied to a particular student.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Only a fresh row is inflated and searched; recycled rows get their holder back from the
        // tag.
        if (view == null) {
            mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflator.inflate(mResource, null);
            holder = new ViewHolder();
            holder.cirStudentAvatar = (CircleImageView) view.findViewById(R.id.cir_stu_item_avatar);
            holder.tvStudentName = (TextView) view.findViewById(R.id.tv_stu_item_name);
            holder.tvCourseName = (TextView) view.findViewById(R.id.tv_stu_item_course_name);
            holder.tvStudentPhone = (TextView) view.findViewById(R.id.tv_stu_item_phone);
            holder.tvCourseState = (TextView) view.findViewById(R.id.tv_stu_item_course_state);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Student student = mStudentList.get(position);
        holder.tvStudentName.setText(student.getName());
        if (mActiveStudent.equals("1")) {
            holder.tvCourseName.setText(spUtil.getCourseName(student.getCurrent_course(), student.getCity_id()));
            // The phase name is fetched first because the text colour is chosen from that name,
            // not from the raw phase value.
            String phaseName = spUtil.getPhaseName(student.getPhase(), student.getCity_id());
            holder.tvCourseState.setText(phaseName);
            holder.tvCourseState.setTextColor(ContextCompat.getColor(mContext, spUtil.getPhaseColor(phaseName)));
        } else {
            // Cleared explicitly so a recycled row does not keep the course name of the student it
            // showed before.
            holder.tvCourseName.setText("");
            holder.tvCourseState.setText("已拿证");
        }
        holder.tvStudentPhone.setText(student.getCell_phone());
        // The avatar is requested again on every bind, so a reused row gets the image for its new
        // student.
        getStudentAvatar(student.getAvatar(), holder.cirStudentAvatar);

        return view;
    }

    private void getStudentAvatar(String url, CircleImageView civStudentAvatar) {
        // The 60dp size is turned into pixels so the image is decoded at the on-screen size.
        int iconWidth = Util.instance(mContext).dip2px(60);
        int iconHeight = iconWidth;
        // resize makes Picasso scale the bitmap to the square before placing it in the
        // CircleImageView.
        Picasso.with(mContext).load(url)
                .resize(iconWidth, iconHeight)
                .into(civStudentAvatar);
    }

    static class ViewHolder {
        CircleImageView cirStudentAvatar;
        TextView tvStudentName;
        TextView tvCourseName;
        TextView tvStudentPhone;
        TextView tvCourseState;
    }
}
