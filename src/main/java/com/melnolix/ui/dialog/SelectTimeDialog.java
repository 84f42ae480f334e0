/*
 * Shows a dialog with three preset time-range rows, where tapping a row highlights it and stores a
 * fixed start and end hour. The "modify" labels do not change the range; they only ask the caller,
 * through a listener, to open a finer picker. Confirm reports the stored pair to the caller's
 * listener and closes, or shows a toast if no row has been tapped yet.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolix.R;

/**
 * 选择时间段的dialog
 */

public class SelectTimeDialog implements View.OnClickListener {
	private RelativeLayout mRlyMorning;//早上时间控件
	private TextView mTvMorning;//早上时间text
	private TextView mTvModifyMorning;//修改早上时间text

	private RelativeLayout mRlyNoon;//中午时间控件
	private TextView mTvNoon;//中午时间text
	private TextView mTvModifyNoon;//修改中午时间text

	private RelativeLayout mRlyAfternoon;//下午时间控件
	private TextView mTvAfternoon;//下午时间text
	private TextView mTvModifyAfternoon;//修改下午时间text

	private TextView mTvConfirm;//确认按钮
	private TextView mTvCancel;//取消按钮

	/**
	 * Both stay null until a row is tapped; TextUtils.isEmpty treats null as empty, so confirming
	 * early only shows the toast.
	 */
	private String mStartTime;//开始时间
	private String mEndTime;//结束时间

	private Context mContext;
	private Dialog mDialog;
	private View contentView;
	private OnConfirmListener mConfirmListener;//确认按钮监听事件
	private OnShowSubDialogListener mShowSubListener;//修改按钮弹出子时间段的监听事件

	/**
	 * The returned boolean is not read here.
	 */
	public interface OnConfirmListener {
		boolean onConfirm(String startTime, String endTime);
	}

	/**
	 * Called with no arguments, so the listener gets no hint of which row's modify label was
	 * tapped.
	 */
	public interface OnShowSubDialogListener {
		boolean showSubDialog();
	}

	/**
	 * The views must be inflated and bound before the click wiring, and the window is sized last.
	 */
	public SelectTimeDialog(Context context, OnConfirmListener confirmListener,
							OnShowSubDialogListener showSubDialogListener) {
		mDialog = new Dialog(context, R.style.my_dialog);
		mContext = context;
		mConfirmListener = confirmListener;
		mShowSubListener = showSubDialogListener;

		initView();
		initEvent();
		setDialogParams();
	}

	/**
	 * Binds the three rows, their time labels, their modify labels and the two buttons into fields
	 * for onClick to use.
	 */
	private void initView() {
		contentView = View.inflate(mContext, R.layout.dialog_select_time, null);
		mTvConfirm = (TextView) contentView.findViewById(R.id.tv_select_time_sure);
		mTvCancel = (TextView) contentView.findViewById(R.id.tv_select_time_cancel);
		mTvMorning = (TextView) contentView.findViewById(R.id.tv_select_time_morning);
		mTvNoon = (TextView) contentView.findViewById(R.id.tv_select_time_noon);
		mTvAfternoon = (TextView) contentView.findViewById(R.id.tv_select_time_afternoon);
		mTvModifyMorning = (TextView) contentView.findViewById(R.id.tv_select_time_modify_morning);
		mTvModifyNoon = (TextView) contentView.findViewById(R.id.tv_select_time_modify_noon);
		mTvModifyAfternoon = (TextView) contentView.findViewById(R.id.tv_select_time_modify_afternoon);
		mRlyMorning = (RelativeLayout) contentView.findViewById(R.id.rly_select_time_morning);
		mRlyNoon = (RelativeLayout) contentView.findViewById(R.id.rly_select_time_noon);
		mRlyAfternoon = (RelativeLayout) contentView.findViewById(R.id.rly_select_time_afternoon);
		mDialog.setContentView(contentView);
		mDialog.dismiss();
	}

	/**
	 * Every registration points to this object, so a single onClick serves all of them.
	 */
	private void initEvent() {
		mTvConfirm.setOnClickListener(this);
		mTvCancel.setOnClickListener(this);
		mTvModifyMorning.setOnClickListener(this);
		mTvModifyNoon.setOnClickListener(this);
		mTvModifyAfternoon.setOnClickListener(this);
		mRlyMorning.setOnClickListener(this);
		mRlyNoon.setOnClickListener(this);
		mRlyAfternoon.setOnClickListener(this);
		mTvModifyMorning.setOnClickListener(this);
		mTvModifyNoon.setOnClickListener(this);
		mTvModifyAfternoon.setOnClickListener(this);
	}

	/**
	 * Same show and dismiss pattern as the sub-time dialog: the in animation plays after show, and
	 * dismiss plays the out animation then closes only if the dialog is showing.
	 */
	public void show() {
		mDialog.show();
		if (contentView != null) {
			contentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_downup));
		}
	}

	public void dismiss() {
		if (contentView != null) {
			contentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out_updown));
		}
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Window fills the screen width, wraps its content in height and is centred.
	 */
	private void setDialogParams() {
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Selecting a row repaints all three rows, so only one row is lit at a time, and
		// overwrites both hours: morning stores 8 to 12.
		case R.id.rly_select_time_morning://早上时间选项
			mRlyMorning.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
			mRlyNoon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_white));
			mRlyAfternoon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_white));
			mTvMorning.setTextColor(ContextCompat.getColor(mContext, R.color.haha_white));
			mTvNoon.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
			mTvAfternoon.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
			mStartTime = "8";
			mEndTime = "12";
			break;
		// These cases only forward to the listener and leave the stored range unchanged.
		case R.id.tv_select_time_morning://弹出早上时间选项的子选项
		case R.id.tv_select_time_modify_morning:
			if (mShowSubListener != null) {
				mShowSubListener.showSubDialog();
			}
			break;
		// Noon stores 12 to 14, so its start equals the morning row's end.
		case R.id.rly_select_time_noon://中午时间选项
			mRlyMorning.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_white));
			mRlyNoon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
			mRlyAfternoon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_white));
			mTvMorning.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
			mTvNoon.setTextColor(ContextCompat.getColor(mContext, R.color.haha_white));
			mTvAfternoon.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
			mStartTime = "12";
			mEndTime = "14";
			break;
		case R.id.tv_select_time_noon://弹出中午时间选项的子选项
		case R.id.tv_select_time_modify_noon:
			if (mShowSubListener != null) {
				mShowSubListener.showSubDialog();
			}
			break;
		// Afternoon stores 14 to 18.
		case R.id.rly_select_time_afternoon://下午时间选项
			mRlyMorning.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_white));
			mRlyNoon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_white));
			mRlyAfternoon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
			mTvMorning.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
			mTvNoon.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
			mTvAfternoon.setTextColor(ContextCompat.getColor(mContext, R.color.haha_white));
			mStartTime = "14";
			mEndTime = "18";
			break;
		case R.id.tv_select_time_afternoon://弹出下午时间选择的子选项
		case R.id.tv_select_time_modify_afternoon:
			if (mShowSubListener != null) {
				mShowSubListener.showSubDialog();
			}
			break;
		// Cancel keeps the stored range for the next show.
		case R.id.tv_select_time_cancel://取消按钮
			dismiss();
			break;
		case R.id.tv_select_time_sure://确认按钮
			// Here there is no order check, since each row always stores a start below its end.
			if (TextUtils.isEmpty(mStartTime) || TextUtils.isEmpty(mEndTime)) {
				Toast.makeText(mContext, "请选择时间段！", Toast.LENGTH_SHORT).show();
			} else {
				// The dialog closes whether or not a listener was supplied.
				if (mConfirmListener != null) {
					mConfirmListener.onConfirm(mStartTime, mEndTime);
				}
				dismiss();
			}
			break;
		}
	}
}
