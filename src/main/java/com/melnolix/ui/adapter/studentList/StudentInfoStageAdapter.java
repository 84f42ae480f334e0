/*
 * Binds a list of PaymentStage records to list rows, one row per stage, through the BaseAdapter
 * calls a ListView makes. getView reuses a recycled row when one is passed in, looking its
 * TextViews up once and caching them in a ViewHolder kept as the view's tag. Each row shows the
 * stage number, the name and an amount formatted by Util.getMoney. The row is then styled by
 * paid_at: an empty value marks the stage unpaid and gives it the theme colour when its number
 * matches the current stage passed to the constructor, and a non-empty value shows the paid date
 * in gray.
 */
package com.melnolix.ui.adapter.studentList;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnolix.R;
import com.melnolix.model.payment.PaymentStage;
import com.melnolix.utils.Util;

import java.util.ArrayList;

public class StudentInfoStageAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflator;
    /**
     * Held by reference and read on every getCount, getItem and getView call, so the rows follow
     * whatever the list holds when the view asks.
     */
    private ArrayList<PaymentStage> mPaymentStageList;
    private int mResource;
    /**
     * Compared with each stage's getStage_number() using equals, so it must be in the same string
     * form as those numbers to highlight anything.
     */
    private String mCurrentPaymentStage;

    public StudentInfoStageAdapter(Context context, ArrayList<PaymentStage> paymentStageList,
                                   String currentPaymentStage, int resource) {
        this.mContext = context;
        this.mPaymentStageList = paymentStageList;
        this.mResource = resource;
        this.mCurrentPaymentStage = currentPaymentStage;
    }

    @Override
    public int getCount() {
        return mPaymentStageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPaymentStageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a stage if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Inflating and the findViewById lookups happen only for a fresh row; the holder is set as
        // the tag here so the else branch can cast getTag() back to it.
        if (view == null) {
            inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(mResource, null);
            holder = new ViewHolder();
            holder.tvStageNumber = (TextView) view.findViewById(R.id.tv_stu_info_stage_number);
            holder.tvStageName = (TextView) view.findViewById(R.id.tv_stu_info_stage_name);
            holder.tvStageAmount = (TextView) view.findViewById(R.id.tv_stu_info_stage_amount);
            holder.tvPaidAt = (TextView) view.findViewById(R.id.tv_stu_info_paid_at);
            holder.tvPhaseName = (TextView) view.findViewById(R.id.tv_stu_info_phase_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The position is expected to be within 0 to getCount() - 1, as the ListView supplies it.
        PaymentStage paymentStage = mPaymentStageList.get(position);
        holder.tvStageNumber.setText(paymentStage.getStage_number());
        holder.tvStageName.setText(paymentStage.getStage_name());
        holder.tvStageAmount.setText(Util.getMoney(paymentStage.getStage_amount()));

        // TextUtils.isEmpty treats both null and "" as not yet paid, so either value takes this
        // branch.
        if (TextUtils.isEmpty(paymentStage.getPaid_at())) {
            // INVISIBLE rather than GONE keeps the date's space, so paid and unpaid rows line up.
            holder.tvPaidAt.setVisibility(View.INVISIBLE);
            holder.tvPhaseName.setText("待打款");
            // Only the unpaid stage whose number equals mCurrentPaymentStage gets the orange
            // circle and theme colour, e.g. stage "2" when the current stage is "2".
            if (mCurrentPaymentStage.equals(paymentStage.getStage_number())) {
                holder.tvStageNumber.setBackgroundResource(R.drawable.circle_student_info_number_orange);
                holder.tvStageNumber.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
                holder.tvStageName.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
                holder.tvStageAmount.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
                holder.tvPhaseName.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
            }
        } else {
            holder.tvPaidAt.setText(Util.getMonthDayFromUTC(paymentStage.getPaid_at()));
            holder.tvPhaseName.setText("已打款");
            // Visibility is set back to VISIBLE because a recycled row may have been made
            // invisible for an unpaid stage.
            holder.tvPaidAt.setVisibility(View.VISIBLE);
            holder.tvStageNumber.setBackgroundResource(R.drawable.circle_student_info_number_white);
            holder.tvStageNumber.setTextColor(ContextCompat.getColor(mContext, R.color.haha_gray_heavier));
            holder.tvStageName.setTextColor(ContextCompat.getColor(mContext, R.color.haha_gray_heavier));
            holder.tvStageAmount.setTextColor(ContextCompat.getColor(mContext, R.color.haha_gray_heavier));
            holder.tvPhaseName.setTextColor(ContextCompat.getColor(mContext, R.color.haha_gray_heavier));
            holder.tvPaidAt.setTextColor(ContextCompat.getColor(mContext, R.color.haha_gray_heavier));
        }

        return view;
    }

    /**
     * Caches one row's TextViews so that scrolling does not repeat the findViewById calls for
     * reused rows.
     */
    static class ViewHolder {
        TextView tvStageNumber;
        TextView tvStageName;
        TextView tvStageAmount;
        TextView tvPhaseName;
        TextView tvPaidAt;
    }
}
