/*
 * Shows a dialog that lists a string array as tappable rows and reports the chosen index to an
 * OnConfirmListener. The constructor builds everything up front: initView inflates
 * custom_wheel_layout and adds one TextView per option with a generated id, plus a divider between
 * options; initEvent wires confirm and cancel; setDialogParams makes the window full width and
 * centred. Tapping an option resets every option through the stored ids, highlights the tapped one
 * and records its index in selPos. Confirm calls the listener and dismisses only once an option
 * has been picked, otherwise it shows the error text as a toast; show and dismiss also play slide
 * animations on the content view.
 */
package com.melnolix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolix.R;
import com.melnolix.ui.widget.scrollView.MonitorScrollView;
import com.melnolix.utils.Util;

/**
 * 通用的dialog
 */
public class CommonWheelDialog implements View.OnClickListener{

    /**
     * Read only in initView; its length sizes viewIds and decides whether the scroll height is
     * fixed, so it must not be null.
     */
    private String datas[] = null;
    private MonitorScrollView mScrollView;
    private Context mContext;
    private View contentView;
    /**
     * Index i holds the id of option i, which setAllTvUnselected walks to reset every option.
     */
    private int[] viewIds; // 用于降dialog中的所有tv，id存储，以改变背景色
    private TextView mTvConfirm;
    private TextView mTvCancel;
    /**
     * -1 means nothing picked, and confirm checks for >= 0. It is not reset on dismiss, so showing
     * the same instance again keeps the last choice.
     */
    private int selPos = -1; // 当前选择的index
    private OnConfirmListener mListener;
    private Dialog mDialog;
    private TextView mTvTitle;
    private String mTitle;
    private String mConfirmError; // 用户什么都没点提示

    /**
     * 自定义回调
     */
    public interface OnConfirmListener {
        /**
         * onClick ignores the returned boolean and dismisses after any call.
         */
        boolean onConfirm(int selPos);
    }

    /**
     * initView must run before initEvent because the listeners are set on the views it looks up.
     */
    public CommonWheelDialog(Context context, OnConfirmListener l, String[] data, String title, String error) {
        this.mDialog = new Dialog(context, R.style.my_dialog);
        this.datas = data;
        this.mContext = context;
        this.mListener = l;
        this.mTitle = title;
        this.mConfirmError = error;
        initView();
        initEvent();
        setDialogParams();
    }

    /**
     * The enter animation starts after show() so the content view is already in the dialog window.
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
        // The isShowing check lets dismiss be called on a dialog that is already hidden.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void initView() {
        contentView = View.inflate(mContext, R.layout.custom_wheel_layout, null);
        mTvConfirm = (TextView) contentView.findViewById(R.id.tv_customer_wheel_sure);
        mTvCancel = (TextView) contentView.findViewById(R.id.tv_customer_wheel_cancel);
        mTvTitle = (TextView) contentView.findViewById(R.id.tv_customer_wheel_title);
        mTvTitle.setText(mTitle);
        mScrollView = (MonitorScrollView) contentView.findViewById(R.id.msv_customer_wheel);
        /**
         * 超过5个item时，固定scrollView高度
         */
        if (datas.length > 5) {
            // With 6 or more options the list is capped at 270dp and scrolls; with 5 or fewer it
            // keeps its layout height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    Util.instance(mContext).dip2px(270));
            mScrollView.setLayoutParams(params);
        }

        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.wheel_layout);
        // One LayoutParams instance is passed to every option view, so all options share the same
        // width and height rules.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Dividers are 0.6dp tall and inset 20dp on each side.
        LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Util.instance(mContext).dip2px(0.6f));
        paramsLine.setMargins(Util.instance(mContext).dip2px(20), 0, Util.instance(mContext).dip2px(20), 0);

        /**
         * 为每个选项生成view ID
         */
        viewIds = new int[datas.length];
        for (int pos = 0; pos < datas.length; pos++) {
            TextView tvData = new TextView(mContext);
            tvData.setText(datas[pos]);
            tvData.setTextSize(18);
            tvData.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
            tvData.setPadding(0, Util.instance(mContext).dip2px(15), 0, Util.instance(mContext).dip2px(15));
            tvData.setGravity(Gravity.CENTER);
            // The generated ids let setAllTvUnselected find each option again with findViewById.
            int viewId = Util.generateViewId();
            tvData.setId(viewId); // id不能为-1
            viewIds[pos] = viewId;
            // Each listener captures its own final copy of the loop index, so tapping the third
            // option sets selPos to 2.
            final int optionPos = pos;
            tvData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView choseTv = (TextView) v;
                    // Every option is reset first so that only the tapped one ends up highlighted.
                    setAllTvUnselected();
                    choseTv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
                    choseTv.setTextColor(ContextCompat.getColor(mContext, R.color.haha_white));
                    selPos = optionPos;
                }
            });
            layout.addView(tvData, params);
            // Dividers go only between options, e.g. 3 options get 2 dividers and none after the
            // last.
            if (pos != datas.length - 1) {
                View lineView = new View(mContext);
                lineView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_gray_light));
                layout.addView(lineView, paramsLine);
            }
        }
        mDialog.setContentView(contentView);
        mDialog.dismiss();
    }

    private void initEvent() {
        mTvConfirm.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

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
        // Only confirm and cancel use this listener; option rows have their own anonymous
        // listeners.
        switch (v.getId()) {
            case R.id.tv_customer_wheel_cancel:
                dismiss();
                break;
            case R.id.tv_customer_wheel_sure:
                // With selPos still -1 the toast is shown and the dialog stays open.
                if (selPos >= 0) {
                    if (mListener != null) {
                        mListener.onConfirm(selPos);
                    }
                    dismiss();
                } else {
                    Toast.makeText(mContext, mConfirmError, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * Relies on viewIds having been filled by initView for the same contentView.
     */
    private void setAllTvUnselected() {
        for (int viewId : viewIds) {
            TextView tv = (TextView) contentView.findViewById(viewId);
            tv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.haha_white));
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
        }
    }
}
