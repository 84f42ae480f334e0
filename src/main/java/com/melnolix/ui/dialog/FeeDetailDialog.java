/*
 * Builds a fee breakdown dialog and reports taps on its pay button to the caller. The constructor
 * runs a fixed sequence: it inflates the layout into the Dialog, adds rows, wires the pay button,
 * and then sizes the window. Rows are added only during construction, so different amounts need a
 * new FeeDetailDialog. show and dismiss each play a slide animation on the content view.
 */
package com.melnolix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolix.R;
import com.melnolix.model.base.CostItem;
import com.melnolix.utils.Util;

import java.util.ArrayList;

/**
 * Itemised fee list: each fixed cost item, then the training fee, then the total.
 */
public class FeeDetailDialog {
    /**
     * Kept so show and dismiss can animate the whole dialog body.
     */
    private View contentView;
    private LinearLayout mLlyItems;
    private TextView mTvPay;

    private Context mContext;
    private Dialog mDialog;

    /**
     * Called on every tap of the pay text without a null check, so a listener must be given.
     */
    private OnBtnClickListener mBtnClickListener;

    // Called when the confirm button is tapped; the dialog stays open until the caller dismisses it
    public interface OnBtnClickListener {
        void onPay();
    }

    /**
     * costItems may be null, then only the training fee and the total are listed. type is accepted
     * for the caller's signature and not used.
     */
    public FeeDetailDialog(Context context, ArrayList<CostItem> costItems, int trainingCost, String type, OnBtnClickListener btnClickListener) {
        mDialog = new Dialog(context, R.style.my_dialog);
        mContext = context;
        mBtnClickListener = btnClickListener;

        // The order matters: loadDatas adds rows to mLlyItems and initEvent binds mTvPay, and
        // initView creates both. setDialogParams comes last, once the content is attached.
        initView();
        loadDatas(costItems, trainingCost);
        initEvent();
        setDialogParams();
    }

    private void initView() {
        contentView = View.inflate(mContext, R.layout.dialog_fee_detail, null);
        mLlyItems = (LinearLayout) contentView.findViewById(R.id.lly_fee_detail_items);
        mTvPay = (TextView) contentView.findViewById(R.id.tv_fee_detail_pay);
        mDialog.setContentView(contentView);
        // Leaves the dialog hidden after construction; it appears only when show() is called.
        mDialog.dismiss();
    }

    private void loadDatas(ArrayList<CostItem> costItems, int trainingCost) {
        // The total starts at the training cost and then adds each item. For example, items of 100
        // and 200 with a training cost of 3000 list 100, 200, 3000 and a total of 3300.
        int total = trainingCost;
        if (costItems != null) {
            for (CostItem item : costItems) {
                addRow(item.getName(), item.getAmount(), false);
                total += item.getAmount();
            }
        }
        // The training fee row always follows the cost items, and the total row comes last.
        addRow("训练费", trainingCost, false);
        addRow("合计", total, true);
    }

    private void addRow(String name, int amount, boolean isTotal) {
        // The total row takes the theme color, and every other row uses a fixed dark gray.
        int textColor = isTotal ? ContextCompat.getColor(mContext, R.color.app_theme_color) : Color.parseColor("#333333");
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Each row is padded top and bottom by Util's dip2px(10).
        int padding = Util.instance(mContext).dip2px(10);
        row.setPadding(0, padding, 0, padding);

        TextView tvName = new TextView(mContext);
        tvName.setText(name);
        tvName.setTextColor(textColor);
        tvName.setTextSize(16);
        // Zero width with weight 1 lets the name fill the spare width, which pushes the amount to
        // the right edge.
        row.addView(tvName, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView tvAmount = new TextView(mContext);
        tvAmount.setText(Util.getMoneyYuan(amount));
        tvAmount.setTextColor(textColor);
        tvAmount.setTextSize(16);
        row.addView(tvAmount, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mLlyItems.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void initEvent() {
        mTvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnClickListener.onPay();
            }
        });
    }

    public void show() {
        mDialog.show();
        if (null != contentView) {
            contentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_downup));
        }
    }

    /**
     * Starts the exit animation on the content view before the dialog closes.
     */
    public void dismiss() {
        if (null != contentView) {
            contentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out_updown));
        }
        // Skips Dialog.dismiss when the dialog is already hidden.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void setDialogParams() {
        final Window window = mDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        // Full screen width, with height following the rows.
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Center the dialog relative to the screen
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
    }
}
