/*
 * Shows one student's details and payment stages. The student comes either from a serialized
 * intent extra or from a fetch by id. Once mStudent is set, refreshUI fills the profile fields
 * from the student's first purchased service, builds the stage list and writes the course plus
 * phase text. The list is sized to its content so it can sit inside the scroll view, which is then
 * scrolled to the top. A contact action calls the student's phone number.
 */
package com.melnolix.ui.activity.studentList;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolix.R;
import com.melnolix.model.payment.PurchasedService;
import com.melnolix.model.student.Student;
import com.melnolix.presenter.BaseCallBackListener;
import com.melnolix.ui.activity.HHBaseActivity;
import com.melnolix.ui.adapter.studentList.StudentInfoStageAdapter;
import com.melnolix.ui.widget.circleImageView.CircleImageView;
import com.melnolix.ui.widget.scrollView.MonitorScrollView;
import com.melnolix.utils.SharedPreferencesUtil;
import com.melnolix.utils.Util;
import com.squareup.picasso.Picasso;

public class StudentInfoStageActivity extends HHBaseActivity {

    private ImageButton mIbtnBack;
    private TextView mTvStuName;
    private CircleImageView mCirStuAvatar;
    private TextView mTvStuPhone;
    private TextView mTvStuOrderDate;
    private TextView mTvStuOrderCode;
    private TextView mTvTotalAmount;
    private TextView mTvAlreadyPaid;
    private TextView mTvWaitToPay;
    private ListView mLvStuStage;
    /**
     * Rebuilt on every refreshUI call from the first purchased service's payment stages.
     */
    private StudentInfoStageAdapter mStudentInfoStageAdapter;
    private TextView mTvCurrentStage;
    private TextView mTvContactStu;
    /**
     * Null until loadDatas supplies it; the contact click checks for this.
     */
    private Student mStudent;
    private MonitorScrollView msvStudentInfo;
    private SharedPreferencesUtil spUtil;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_info);

        initViews();
        initEvents();
        loadDatas();
    }

    private void initViews() {
        msvStudentInfo = Util.instance(this).$(this, R.id.msv_student_info);
        mIbtnBack = Util.instance(this).$(this, R.id.ibtn_student_info_back);
        mTvStuName = Util.instance(this).$(this, R.id.tv_stu_info_name);
        mCirStuAvatar = Util.instance(this).$(this, R.id.cir_stu_info_avatar);
        mTvStuPhone = Util.instance(this).$(this, R.id.tv_stu_info_phone);
        mTvStuOrderDate = Util.instance(this).$(this, R.id.tv_stu_info_date);
        mTvStuOrderCode = Util.instance(this).$(this, R.id.tv_stu_info_order_code);
        mTvTotalAmount = Util.instance(this).$(this, R.id.tv_stu_info_total_amount);
        mTvAlreadyPaid = Util.instance(this).$(this, R.id.tv_stu_info_already_paid);
        mTvWaitToPay = Util.instance(this).$(this, R.id.tv_stu_info_wait_to_pay);
        mLvStuStage = Util.instance(this).$(this, R.id.lv_stu_info_list);
        mTvCurrentStage = Util.instance(this).$(this, R.id.tv_stu_info_currnet_stage);
        mTvContactStu = Util.instance(this).$(this, R.id.tv_stu_info_contact);

        // Supplies the logged-in user's access token and the course and phase names used in
        // refreshUI.
        spUtil = new SharedPreferencesUtil(this);
    }

    private void initEvents() {
        mIbtnBack.setOnClickListener(mClickListener);
        mTvContactStu.setOnClickListener(mClickListener);
    }

    private void loadDatas() {

        Intent it = getIntent();
        String stuId = (String) it.getExtras().get("studentId");

        // An empty or missing studentId means the caller passed the whole Student object under the
        // "student" extra, so no request is made.
        if (TextUtils.isEmpty(stuId)) {
            mStudent = (Student) it.getSerializableExtra("student");
            refreshUI();
        } else {
            // Asynchronous fetch using the session access token. The UI is filled only on success;
            // on failure a toast appears and mStudent stays null.
            studentPresenter.fetchStudent(stuId, spUtil.getUser().getSession().getAccess_token(), new BaseCallBackListener<Student>() {
                @Override
                public void onSuccess(Student student) {
                    mStudent = student;
                    refreshUI();
                }

                @Override
                public void onFailure(String errorEvent, String message) {
                    Toast.makeText(StudentInfoStageActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }


    }

    private void refreshUI() {
        // Every order, amount and stage field below is read from the first purchased service only.
        PurchasedService purchasedService = mStudent.getPurchased_services().get(0);
        mTvStuName.setText(mStudent.getName());
        // 60 dp converted to pixels, used for both sides so the avatar is loaded as a square.
        int w = Util.instance(this).dip2px(60);
        int h = w;
        Picasso.with(this).load(mStudent.getAvatar()).resize(w, h).into(mCirStuAvatar);
        mTvStuPhone.setText(mStudent.getCell_phone());
        mTvStuOrderDate.setText(Util.getDateFromUTC(purchasedService.getPaid_at()));
        mTvStuOrderCode.setText(purchasedService.getOrder_no());
        mTvTotalAmount.setText(Util.getMoney(purchasedService.getTotal_amount()));
        mTvAlreadyPaid.setText(Util.getMoney(purchasedService.getPaid_amount()));
        mTvWaitToPay.setText(Util.getMoney(purchasedService.getUnpaid_amount()));

        mStudentInfoStageAdapter = new StudentInfoStageAdapter(this,
                purchasedService.getPayment_stages(), purchasedService.getCurrent_payment_stage(), R.layout.adapter_student_info);
        mLvStuStage.setAdapter(mStudentInfoStageAdapter);
        setListViewHeightBasedOnChildren(mLvStuStage);
        // Brings the scroll view back to the top after the list's height changes.
        msvStudentInfo.smoothScrollTo(0, 0);

        // Both names are looked up by city, and the phase name is appended directly after the
        // course name.
        String stuPhase = spUtil.getCourseName(mStudent.getCurrent_course(), mStudent.getCity_id());
        stuPhase += spUtil.getPhaseName(mStudent.getPhase(), mStudent.getCity_id());
        mTvCurrentStage.setText(Html.fromHtml("<font color=\"#929292\">目前阶段：</font><font color=\"#ff9e00\">" + stuPhase + "</font>"));
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtn_student_info_back:

                    finish();

                    break;

                case R.id.tv_stu_info_contact:
                    // Until the student is fetched there is no number to call.
                    if (mStudent == null) {
                        break;
                    }
                    // ACTION_CALL places the call directly, without stopping in the dialer.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mStudent.getCell_phone()));
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Sets an explicit height equal to the sum of all rows plus the dividers between them. A
     * ListView inside a scroll view does not grow to fit its rows on its own. It has to be called
     * after the adapter is set, and again when the data changes.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes an UNSPECIFIED spec for both dimensions, so each row reports
            // its natural size.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度

        listView.setLayoutParams(params);

    }

}
