/*
 * Shows a full-width, centered dialog with a student's avatar, name and a line giving the finished
 * phase and course count, and passes the coach's choice to keep or raise the student's level to
 * OnUpgradeListener. The constructor does all setup: it inflates the layout and binds the views,
 * fills them from the values passed in, attaches click handling, then sizes the window. show() and
 * dismiss() run enter and exit animations around the Dialog.
 */
package com.melnolix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.melnolix.R;
import com.melnolix.ui.widget.circleImageView.CircleImageView;
import com.melnolix.utils.Util;
import com.squareup.picasso.Picasso;

/**
 * Coach Review Evaluation finalize to upgrade student or not
 */
public class StudentLevelDialog implements View.OnClickListener {
    private View contentView;

    private CircleImageView mCivStudentAvatar;

    private TextView mTvStudentName;
    private TextView mTvStudentInfo;

    private TextView mTvKeepLevel;
    private TextView mTvUpgrade;

    private Context mContext;
    private Dialog mDialog;

    /**
     * Must be non-null, because onClick calls it without a check for either button.
     */
    private OnUpgradeListener mUpgradeListener;

    private String mStudentAvatar;
    private String mStudentName;
    private String mPhaseName;
    private String mCourseCount;

    // Called with the coach's choice to keep or upgrade the student's level
    public interface OnUpgradeListener {
        boolean upgrade(boolean isUpgrade);
    }

    /**
     * initView() must run first, since loadDatas() and initEvent() use the views it looks up.
     */
    public StudentLevelDialog(Context context, OnUpgradeListener upgradeListener, String studentAvatar, String studentName, String phaseName, String courseCount) {
        mDialog = new Dialog(context, R.style.my_dialog);
        mContext = context;
        mUpgradeListener = upgradeListener;

        mStudentAvatar = studentAvatar;
        mStudentName = studentName;
        mPhaseName = phaseName;
        mCourseCount = courseCount;

        initView();
        loadDatas();
        initEvent();
        setDialogParams();
    }

    private void initView() {
        contentView = View.inflate(mContext, R.layout.dialog_upgrade_student, null);

        mCivStudentAvatar = (CircleImageView)contentView.findViewById(R.id.civ_review_student_avatar);
        mTvStudentName = (TextView)contentView.findViewById(R.id.tv_review_student_name);
        mTvStudentInfo = (TextView)contentView.findViewById(R.id.tv_review_student_info);
        mTvKeepLevel = (TextView)contentView.findViewById(R.id.tv_review_student_keep_level);
        mTvUpgrade = (TextView)contentView.findViewById(R.id.tv_review_student_upgrade);

        mDialog.setContentView(contentView);
        // The dialog has not been shown at this point; it becomes visible only through show().
        mDialog.dismiss();
    }

    private void initEvent() {
        mTvKeepLevel.setOnClickListener(this);
        mTvUpgrade.setOnClickListener(this);
    }

    private void loadDatas() {
        // The avatar is resized to 60dp square, converted to pixels for the screen density.
        int iconWidth = Util.instance(mContext).dip2px(60);
        int iconHeight = iconWidth;
        Picasso.with(mContext).load(mStudentAvatar).resize(iconWidth, iconHeight).into(mCivStudentAvatar);
        mTvStudentName.setText(mStudentName);
        // Builds one styled line with grey labels and the phase name and course count in orange; a
        // null name or count is joined in as the text "null".
        mTvStudentInfo.setText(Html.fromHtml("<font color=\"#929292\">已完成</font><font color=\"#ff9e00\">" + mPhaseName + "阶段</font><font color=\"#929292\">课程：</font><font color=\"#ff9e00\">" + mCourseCount + "节</font>"));
    }

    public void show() {
        mDialog.show();
        if (null != contentView) {
            contentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_downup));
        }
    }

    public void dismiss() {
        if (null != contentView) {
            contentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out_updown));
        }

        // Only a showing dialog is dismissed, so a call before show() or a second call does
        // nothing to the dialog.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void setDialogParams() {
        final Window window = mDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Center the dialog relative to the screen
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
    }

    @Override
    public void onClick(View view) {
        // Keep level passes false and upgrade passes true; other view ids are ignored. The dialog
        // is not closed here, and the boolean the listener returns is not used.
        switch (view.getId()) {
            case R.id.tv_review_student_keep_level:
                mUpgradeListener.upgrade(false);
                break;
            case R.id.tv_review_student_upgrade:
                mUpgradeListener.upgrade(true);
                break;
        }
    }
}
