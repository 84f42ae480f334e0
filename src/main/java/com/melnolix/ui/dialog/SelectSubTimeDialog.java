/*
 * Shows a dialog where the user taps hour cells from 7 to 18 to pick a start hour and an end hour,
 * then confirms the pair. The constructor inflates the layout, wires one shared click handler,
 * paints the initial state and sizes the window, in that order. Every tap in onClick updates a few
 * shared fields (the active mode, the chosen hours and the chosen cell ids) and then calls
 * refreshUI, which repaints the whole dialog from those fields. Because the fields outlive
 * dismiss, showing the same instance again displays the previous choice.
 */
package com.melnolix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolix.R;

/**
 * 选择时间段中的子时间段
 */

public class SelectSubTimeDialog implements View.OnClickListener {
    private TextView mTvTitle;//子时间段弹框的标题
    private TextView mTvConfirm;//子时间段弹框的确定按钮

    private TextView mTvCancel;//子时间段弹框的取消按钮
    /**
     * 子时间段控件
     */
    private TextView mTv7;//7点时间段
    private TextView mTv8;//8点时间段
    private TextView mTv9;//9点时间段
    private TextView mTv10;//10点时间段
    private TextView mTv11;//11点时间段
    private TextView mTv12;//12点时间段
    private TextView mTv13;//13点时间段
    private TextView mTv14;//14点时间段
    private TextView mTv15;//15点时间段
    private TextView mTv16;//16点时间段
    private TextView mTv17;//17点时间段
    private TextView mTv18;//18点时间段
    /**
     * 开始时间选项以及结束时间选项背景
     */
    private TextView mStartTimeSelected;//开始时间选项
    private TextView mEndTimeSelected;//结束时间选项
    /**
     * 保存当前选择的时间，记录上次选择的位置，用于回显
     */
    private String mStartTime = "";//开始时间
    private String mEndTime = "";//结束时间
    /**
     * Mode flag: "1" means hour taps set the start, and any other value is handled by the end
     * branches in refreshUI and onClick; only "1" and "2" are ever assigned.
     */
    private String mCurrentSel = "1";//当前选择的的时间(开始时间or结束时间)
    /**
     * -1 means no cell chosen yet; refreshUI only highlights when the id is above zero, which
     * generated resource ids are.
     */
    private int mSelectedStartViewId = -1;//开始时间的控件id
    private int mSelectedEndViewId = -1;//结束时间的控件id
    private Context mContext;

    private Dialog mDialog;
    private View contentView;
    private OnConfirmListener mConfirmListener;//确认按钮监听事件

    /**
     * The boolean result is not read by this dialog; it closes after the call regardless.
     */
    public interface OnConfirmListener {
        boolean onConfirm(String startTime, String endTime);
    }

    /**
     * initViews must run first because initEvents and refreshUI dereference the views it looks up;
     * refreshUI here paints start mode with no hour highlighted and the title "-".
     */
    public SelectSubTimeDialog(Context context, OnConfirmListener confirmListener) {
        mDialog = new Dialog(context, R.style.my_dialog);
        mContext = context;
        mConfirmListener = confirmListener;

        initViews();
        initEvents();
        refreshUI();
        setDialogParams();
    }

    /**
     * Looks up every view once and keeps it in fields, so all later code works on these references
     * rather than searching the layout again.
     */
    private void initViews() {
        contentView = View.inflate(mContext, R.layout.dialog_select_sub_time, null);
        mTvTitle = (TextView) contentView.findViewById(R.id.tv_select_sub_time_title);
        mTvConfirm = (TextView) contentView.findViewById(R.id.tv_select_sub_time_sure);
        mTvCancel = (TextView) contentView.findViewById(R.id.tv_select_sub_time_cancel);
        mTv7 = (TextView) contentView.findViewById(R.id.tv_select_time_sub_7);
        mTv8 = (TextView) contentView.findViewById(R.id.tv_select_time_sub_8);
        mTv9 = (TextView) contentView.findViewById(R.id.tv_select_time_sub_9);
        mTv10 = (TextView) contentView.findViewById(R.id.tv_select_time_sub_10);
        mTv11 = (TextView) contentView.findViewById(R.id.tv_select_time_sub_11);
        mTv12 = (TextView) contentView.findViewById(R.id.tv_select_time_sub_12);
        mTv13 = (TextView) contentView.findViewById(R.id.tv_select_time_sub_13);
        mTv14 = (TextView) contentView.findViewById(R.id.tv_select_time_sub_14);
        mTv15 = (TextView) contentView.findViewById(R.id.tv_select_time_sub_15);
        mTv16 = (TextView) contentView.findViewById(R.id.tv_select_time_sub_16);
        mTv17 = (TextView) contentView.findViewById(R.id.tv_select_time_sub_17);
        mTv18 = (TextView) contentView.findViewById(R.id.tv_select_time_sub_18);

        mStartTimeSelected = (TextView) contentView.findViewById(R.id.tv_select_sub_time_start_time);
        mEndTimeSelected = (TextView) contentView.findViewById(R.id.tv_select_sub_time_end_time);
        mDialog.setContentView(contentView);
        mDialog.dismiss();
    }

    /**
     * One listener, this object, receives every click, so onClick tells the sources apart by view
     * id.
     */
    private void initEvents() {
        mTvConfirm.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTv7.setOnClickListener(this);
        mTv8.setOnClickListener(this);
        mTv9.setOnClickListener(this);
        mTv10.setOnClickListener(this);
        mTv11.setOnClickListener(this);
        mTv12.setOnClickListener(this);
        mTv13.setOnClickListener(this);
        mTv14.setOnClickListener(this);
        mTv15.setOnClickListener(this);
        mTv16.setOnClickListener(this);
        mTv17.setOnClickListener(this);
        mTv18.setOnClickListener(this);
        mStartTimeSelected.setOnClickListener(this);
        mEndTimeSelected.setOnClickListener(this);
    }

    /**
     * Makes the window span the full screen width, fit its content in height and sit centred.
     */
    private void setDialogParams() {
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
    }

    /**
     * 刷新UI，主要选择开始时间以及结束时间的切换
     */
    private void refreshUI() {
        //设置标题
        mTvTitle.setText((TextUtils.isEmpty(mStartTime) ? "" : mStartTime + ":00") + "-" +
                (TextUtils.isEmpty(mEndTime) ? "" : mEndTime + ":00"));
        // The title set just above joins the two hours as "H:00" with a dash, leaving an empty
        // side blank, e.g. start "9" and no end gives "9:00-". Every hour cell is then reset
        // before one is re-highlighted, so at most one hour cell is lit at a time, and it always
        // belongs to the active mode.
        setAllTvUnSelect();
        // Start mode: the start tab is filled with the theme colour, the end tab is drawn as an
        // outline, and only the chosen start cell is lit.
        if (mCurrentSel.equals("1")) {
            mStartTimeSelected.setTextColor(ContextCompat.getColor(mContext, R.color.haha_white));
            mStartTimeSelected.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
            mEndTimeSelected.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
            mEndTimeSelected.setBackgroundResource(R.drawable.rectangle_orange_solid);
            // Skipped until a start hour has been picked, since -1 is the unset id.
            if (mSelectedStartViewId > 0) {
                TextView selectedTv = (TextView) contentView.findViewById(mSelectedStartViewId);
                selectedTv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
                selectedTv.setTextColor(ContextCompat.getColor(mContext, R.color.haha_white));
            }
        } else {
            // End mode mirrors start mode with the two tabs swapped, and lights only the chosen
            // end cell.
            mEndTimeSelected.setTextColor(ContextCompat.getColor(mContext, R.color.haha_white));
            mEndTimeSelected.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
            mStartTimeSelected.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
            mStartTimeSelected.setBackgroundResource(R.drawable.rectangle_orange_solid);
            if (mSelectedEndViewId > 0) {
                TextView selectedTv = (TextView) contentView.findViewById(mSelectedEndViewId);
                selectedTv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
                selectedTv.setTextColor(ContextCompat.getColor(mContext, R.color.haha_white));
            }
        }
    }

    /**
     * The in animation starts after show so that it plays on the visible content view.
     */
    public void show() {
        mDialog.show();
        if (contentView != null) {
            contentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_downup));
        }
    }

    /**
     * The out animation starts and the dialog is then dismissed at once; the isShowing check makes
     * a call on a hidden dialog only restart the animation.
     */
    public void dismiss() {
        if (contentView != null) {
            contentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out_updown));
        }
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The two tabs switch the mode, each hour cell stores its hour for the active mode, cancel
        // closes, and confirm validates before reporting; every branch that changes state ends
        // with refreshUI.
        switch (v.getId()) {
            case R.id.tv_select_sub_time_start_time://开始时间选项
                mCurrentSel = "1";
                refreshUI();
                break;
            case R.id.tv_select_sub_time_end_time://结束时间选项
                mCurrentSel = "2";
                refreshUI();
                break;
            // Each hour case records both the view id, used for highlighting, and the hour as a
            // string, used for the title and the result. Which pair is written depends on the
            // mode: for example, in end mode a tap on 9 sets the end to "9" and leaves the start
            // unchanged.
            case R.id.tv_select_time_sub_7:
                if (mCurrentSel.equals("1")) {
                    mSelectedStartViewId = R.id.tv_select_time_sub_7;
                    mStartTime = "7";
                } else {
                    mSelectedEndViewId = R.id.tv_select_time_sub_7;
                    mEndTime = "7";
                }
                refreshUI();
                break;
            case R.id.tv_select_time_sub_8:
                if (mCurrentSel.equals("1")) {
                    mSelectedStartViewId = R.id.tv_select_time_sub_8;
                    mStartTime = "8";
                } else {
                    mSelectedEndViewId = R.id.tv_select_time_sub_8;
                    mEndTime = "8";
                }
                refreshUI();
                break;
            case R.id.tv_select_time_sub_9:
                if (mCurrentSel.equals("1")) {
                    mSelectedStartViewId = R.id.tv_select_time_sub_9;
                    mStartTime = "9";
                } else {
                    mSelectedEndViewId = R.id.tv_select_time_sub_9;
                    mEndTime = "9";
                }
                refreshUI();
                break;
            case R.id.tv_select_time_sub_10:
                if (mCurrentSel.equals("1")) {
                    mSelectedStartViewId = R.id.tv_select_time_sub_10;
                    mStartTime = "10";
                } else {
                    mSelectedEndViewId = R.id.tv_select_time_sub_10;
                    mEndTime = "10";
                }
                refreshUI();
                break;
            case R.id.tv_select_time_sub_11:
                if (mCurrentSel.equals("1")) {
                    mSelectedStartViewId = R.id.tv_select_time_sub_11;
                    mStartTime = "11";
                } else {
                    mSelectedEndViewId = R.id.tv_select_time_sub_11;
                    mEndTime = "11";
                }
                refreshUI();
                break;
            case R.id.tv_select_time_sub_12:
                if (mCurrentSel.equals("1")) {
                    mSelectedStartViewId = R.id.tv_select_time_sub_12;
                    mStartTime = "12";
                } else {
                    mSelectedEndViewId = R.id.tv_select_time_sub_12;
                    mEndTime = "12";
                }
                refreshUI();
                break;
            case R.id.tv_select_time_sub_13:
                if (mCurrentSel.equals("1")) {
                    mSelectedStartViewId = R.id.tv_select_time_sub_13;
                    mStartTime = "13";
                } else {
                    mSelectedEndViewId = R.id.tv_select_time_sub_13;
                    mEndTime = "13";
                }
                refreshUI();
                break;
            case R.id.tv_select_time_sub_14:
                if (mCurrentSel.equals("1")) {
                    mSelectedStartViewId = R.id.tv_select_time_sub_14;
                    mStartTime = "14";
                } else {
                    mSelectedEndViewId = R.id.tv_select_time_sub_14;
                    mEndTime = "14";
                }
                refreshUI();
                break;
            case R.id.tv_select_time_sub_15:
                if (mCurrentSel.equals("1")) {
                    mSelectedStartViewId = R.id.tv_select_time_sub_15;
                    mStartTime = "15";
                } else {
                    mSelectedEndViewId = R.id.tv_select_time_sub_15;
                    mEndTime = "15";
                }
                refreshUI();
                break;
            case R.id.tv_select_time_sub_16:
                if (mCurrentSel.equals("1")) {
                    mSelectedStartViewId = R.id.tv_select_time_sub_16;
                    mStartTime = "16";
                } else {
                    mSelectedEndViewId = R.id.tv_select_time_sub_16;
                    mEndTime = "16";
                }
                refreshUI();
                break;
            case R.id.tv_select_time_sub_17:
                if (mCurrentSel.equals("1")) {
                    mSelectedStartViewId = R.id.tv_select_time_sub_17;
                    mStartTime = "17";
                } else {
                    mSelectedEndViewId = R.id.tv_select_time_sub_17;
                    mEndTime = "17";
                }
                refreshUI();
                break;
            case R.id.tv_select_time_sub_18:
                if (mCurrentSel.equals("1")) {
                    mSelectedStartViewId = R.id.tv_select_time_sub_18;
                    mStartTime = "18";
                } else {
                    mSelectedEndViewId = R.id.tv_select_time_sub_18;
                    mEndTime = "18";
                }
                refreshUI();
                break;
            // Cancel keeps the chosen hours and mode, so they reappear the next time the dialog is
            // shown.
            case R.id.tv_select_sub_time_cancel:
                dismiss();
                break;
            case R.id.tv_select_sub_time_sure:
                // Validation runs in order and stops at the first failure with a toast: a missing
                // start, then a missing end, then an order check.
                if (TextUtils.isEmpty(mStartTime)) {
                    Toast.makeText(mContext, "开始时间不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mEndTime)) {
                    Toast.makeText(mContext, "结束时间不能为空", Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(mStartTime) >= Integer.parseInt(mEndTime)) {
                    Toast.makeText(mContext, "开始时间必须小于结束时间", Toast.LENGTH_SHORT).show();
                } else {
                    // With no listener the valid choice is simply dropped, but the dialog still
                    // closes.
                    if (mConfirmListener != null) {
                        mConfirmListener.onConfirm(mStartTime, mEndTime);
                    }
                    dismiss();
                }

                break;
        }
    }

    /**
     * Resets all twelve hour cells to theme-coloured text on a white background; refreshUI relies
     * on this to clear the previous highlight.
     */
    private void setAllTvUnSelect() {
        mTv7.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
        mTv8.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
        mTv9.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
        mTv10.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
        mTv11.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
        mTv12.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
        mTv13.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
        mTv14.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
        mTv15.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
        mTv16.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
        mTv17.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
        mTv18.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));

        mTv7.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_white));
        mTv8.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_white));
        mTv9.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_white));
        mTv10.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_white));
        mTv11.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_white));
        mTv12.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_white));
        mTv13.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_white));
        mTv14.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_white));
        mTv15.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_white));
        mTv16.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_white));
        mTv17.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_white));
        mTv18.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_white));
    }
}
