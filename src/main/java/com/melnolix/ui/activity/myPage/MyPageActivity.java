/*
 * Shows the logged-in coach's profile page, another page of the same bottom bar. onCreate binds
 * the views and wires the listeners. loadDatas then reads the saved user and constants and picks
 * the fixed cost items of the coach's city. refreshViews fills the image header, avatar, name,
 * bio, training field, license and service types, consultant and fee from lookups in those
 * constants. Clicks open the fee dialog, the field map, a phone call, the zoomed-image dialog or
 * logout. Bar clicks swap to the other pages and close this one.
 */
package com.melnolix.ui.activity.myPage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolix.R;
import com.melnolix.model.BaseModel;
import com.melnolix.model.base.BaseKeyValue;
import com.melnolix.model.base.City;
import com.melnolix.model.base.Constants;
import com.melnolix.model.base.CostItem;
import com.melnolix.model.base.Field;
import com.melnolix.model.user.User;
import com.melnolix.presenter.BaseCallBackListener;
import com.melnolix.ui.activity.HHBaseActivity;
import com.melnolix.ui.activity.addSchedule.ScheduleEventActivity;
import com.melnolix.ui.activity.signupLogin.StartActivity;
import com.melnolix.ui.activity.studentList.StudentListActivity;
import com.melnolix.ui.dialog.FeeDetailDialog;
import com.melnolix.ui.dialog.ZoomImgDialog;
import com.melnolix.ui.widget.circleImageView.CircleImageView;
import com.melnolix.ui.widget.imageSwitcher.ImageSwitcher;
import com.melnolix.utils.SharedPreferencesUtil;
import com.melnolix.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyPageActivity extends HHBaseActivity implements ImageSwitcher.OnSwitchItemClickListener{

    private ImageSwitcher mIsCoachImages;
    private CircleImageView mCirCoachAvatar;
    private LinearLayout mLlyCoachName;
    private TextView mTvCoachName;
    private TextView mTvCoachDescription;
    private TextView mTvTrainLocation;
    private TextView mTvCourseType;
    private TextView mTvFeeType;
    private TextView mTvConsultant;
    private TextView mTvTotalFee;
    private TextView mTvHahaService;
    private TextView mTvLogOut;
    private RelativeLayout mRlyTotalFee;
    /**
     * Lookup tables from preferences. refreshViews matches the coach's ids against their cities,
     * fields, license types and service types.
     */
    private Constants mConstants;
    private User mUser;
    private LinearLayout mLlyMyPage;
    private LinearLayout mLlyStudentList;
    private LinearLayout mLlyTrainTime;
    private SharedPreferencesUtil spUtil;
    private ZoomImgDialog mZoomImgDialog;
    /**
     * Fixed cost items of the coach's city, set in loadDatas. This stays null when no city id
     * matches.
     */
    private ArrayList<CostItem> mCostItemList;
    private FeeDetailDialog feeDetailDialog;
    private RelativeLayout mRlyLocation;
    /**
     * Field whose id matches the coach group's field id, sent to the map page. It stays null until
     * refreshViews finds one.
     */
    private Field mField;
    private long exitTime = 0l;
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_my_page_haha_service:
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100"));
                    startActivity(intent);
                    break;
                case R.id.tv_my_page_logout:
                    logOut();
                    break;
                case R.id.rly_my_page_total_fee:
                    // A new dialog is built on each click from the city's cost items and the
                    // group's training cost. Its pay callback only dismisses it.
                    feeDetailDialog = new FeeDetailDialog(MyPageActivity.this, mCostItemList, mUser.getCoach().getCoach_group().getTraining_cost(),"1",new FeeDetailDialog.OnBtnClickListener() {
                        @Override
                        public void onPay() {
                            feeDetailDialog.dismiss();
                        }
                    });
                    feeDetailDialog.show();
                    break;
                case R.id.lly_student_list:
                    Intent intentStudentList = new Intent(MyPageActivity.this, StudentListActivity.class);
                    startActivity(intentStudentList);
                    // finish() closes this page, so switching bar pages replaces it instead of
                    // stacking it.
                    finish();
                    break;
                case R.id.lly_train_time:
                    Intent intentTrainTime = new Intent(MyPageActivity.this, ScheduleEventActivity.class);
                    startActivity(intentTrainTime);
                    finish();
                    break;
                case R.id.rly_my_page_location:
                    Intent intentMap = new Intent(getApplicationContext(), FieldMapActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole Field goes in as a Serializable extra under the key fieldModel. It
                    // may be null if refreshViews found no match.
                    bundle.putSerializable("fieldModel", mField);
                    intentMap.putExtras(bundle);
                    startActivity(intentMap);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page);
        initViews();
        initEvents();
        loadDatas();
        refreshViews();
    }

    private void initViews(){
        mIsCoachImages = Util.instance(this).$(this, R.id.is_my_page);
        mCirCoachAvatar = Util.instance(this).$(this, R.id.cir_my_page_coach_avatar);
        mLlyCoachName = Util.instance(this).$(this, R.id.lly_my_page_coach_name);
        mTvCoachName = Util.instance(this).$(this, R.id.tv_cd_coach_name);
        mTvCoachDescription = Util.instance(this).$(this, R.id.tv_my_page_coach_description);
        mTvTrainLocation = Util.instance(this).$(this, R.id.tv_my_page_train_location);
        mTvCourseType = Util.instance(this).$(this, R.id.tv_my_page_course_type);
        mTvFeeType = Util.instance(this).$(this, R.id.tv_my_page_fee_type);
        mTvConsultant = Util.instance(this).$(this, R.id.tv_my_page_consultant);
        mTvTotalFee = Util.instance(this).$(this, R.id.tv_my_page_total_fee);
        mTvHahaService = Util.instance(this).$(this, R.id.tv_my_page_haha_service);
        mTvLogOut = Util.instance(this).$(this, R.id.tv_my_page_logout);
        mRlyTotalFee = Util.instance(this).$(this, R.id.rly_my_page_total_fee);
        mLlyMyPage = Util.instance(this).$(this, R.id.lly_my_page);
        mLlyStudentList = Util.instance(this).$(this, R.id.lly_student_list);
        mLlyTrainTime = Util.instance(this).$(this, R.id.lly_train_time);
        mRlyLocation = Util.instance(this).$(this, R.id.rly_my_page_location);
    }

    private void initEvents(){
        mIsCoachImages.setIndicatorRadius(Util.instance(this).dip2px(3));
        mIsCoachImages.setIndicatorDivide(Util.instance(this).dip2px(15));
        mIsCoachImages.setOnSwitchItemClickListener(this);
        mTvHahaService.setOnClickListener(mClickListener);
        mTvLogOut.setOnClickListener(mClickListener);
        mRlyTotalFee.setOnClickListener(mClickListener);
        mLlyMyPage.setOnClickListener(mClickListener);
        mLlyStudentList.setOnClickListener(mClickListener);
        mLlyTrainTime.setOnClickListener(mClickListener);
        mRlyLocation.setOnClickListener(mClickListener);
    }

    private void loadDatas(){

        spUtil = new SharedPreferencesUtil(MyPageActivity.this);

        mUser = spUtil.getUser();
        mConstants = spUtil.getConstants();
        ArrayList<City> cityList = mConstants.getCities();
        // "0" is the fallback city id when the user has no coach. The loop below then looks for a
        // city with that id.
        String cityId = "0";
        if(mUser.getCoach() != null){
            cityId = mUser.getCoach().getCity_id();
        }
        // The first city with an equal id supplies the cost items. Later cities are not checked.
        for(City city : cityList){
            if(city.getId().equals(cityId)){
                mCostItemList = city.getFixed_cost_itemizer();
                break;
            }
        }
    }

    private void refreshViews(){
        // Like loadDatas, this tolerates a user without a coach: the page keeps its layout texts.
        if(mUser.getCoach() == null){
            return;
        }
        getCoachAvatar(mUser.getCoach().getAvatar(), mCirCoachAvatar);

        // Header height is four fifths of the screen width, in int arithmetic. For example, 1080
        // px wide gives 1080*4/5 = 864 px. The same value sizes the switcher just below.
        int height = Math.round(Util.instance(MyPageActivity.this).getDm().widthPixels * 4 / 5);
        mIsCoachImages.updateImages(mUser.getCoach().getImages(), height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mIsCoachImages.setLayoutParams(params);

        RelativeLayout.LayoutParams paramAvatar = new RelativeLayout.LayoutParams(Util.instance(this).dip2px(70), Util.instance(this).dip2px(70));
        // The top margin is the header height minus half of the 70 dp avatar. This puts the
        // avatar's centre height px from the top, on the header's bottom edge when the header
        // starts at the top.
        paramAvatar.setMargins(Util.instance(this).dip2px(30), height - Util.instance(this).dip2px(35), 0, 0);
        mCirCoachAvatar.setLayoutParams(paramAvatar);

        RelativeLayout.LayoutParams paramLlyFlCd = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Aligning the name row's bottom with the avatar's bottom keeps them level, whatever
        // height the screen width gives the header.
        paramLlyFlCd.addRule(RelativeLayout.ALIGN_BOTTOM, mCirCoachAvatar.getId());
        mLlyCoachName.setLayoutParams(paramLlyFlCd);

        mTvCoachName.setText(mUser.getCoach().getName());
        mTvCoachDescription.setText(mUser.getCoach().getBio());

        ArrayList<City> cityList = mConstants.getCities();
        List<Field> fieldList = mConstants.getFields();
        // Finds the coach group's field, then that field's city, to build the location text: city
        // name, section and street, a line break, then the field name. Only the inner loop breaks,
        // so if several fields match, the last one with a known city sets the text and mField.
        for(Field field : fieldList){
            if(field.getId().equals(mUser.getCoach().getCoach_group().getField_id())){
                for(City city : cityList){
                    if(city.getId().equals(field.getCity_id())){
                        mTvTrainLocation.setText(city.getName() + field.getSection() + field.getStreet() + "\n" + field.getName());
                        mField = field;
                        break;
                    }
                }
            }
        }

        // The first license type whose id equals the coach's sets the course text. With no match,
        // the text from the layout stays.
        for(BaseKeyValue obj : mConstants.getLicense_types()){
            if(mUser.getCoach().getLicense_type().equals(obj.getId())){
                mTvCourseType.setText(obj.getReadable_name());
                break;
            }
        }
        // Same first-match lookup for the service type, which fills the fee-type text.
        for(BaseKeyValue obj : mConstants.getService_types()){
            if(mUser.getCoach().getService_type().equals(obj.getId())){
                mTvFeeType.setText(obj.getReadable_name());
                break;
            }
        }

        mTvConsultant.setText(mUser.getCoach().getConsultant());
        // The group's training cost is shown through Util.getMoneyYuan. The fee dialog above is
        // given the same cost.
        mTvTotalFee.setText(Util.getMoneyYuan(mUser.getCoach().getCoach_group().getTraining_cost()));
    }

    private void getCoachAvatar(String url, CircleImageView civCoachAvatar) {
        // Picasso loads the avatar resized to a 70 dp square, the same size refreshViews gives the
        // view.
        int iconWidth = Util.instance(this).dip2px(70);
        int iconHeight = iconWidth;
        Picasso.with(MyPageActivity.this).load(url).resize(iconWidth, iconHeight).into(civCoachAvatar);
    }

    @Override
    public void onSwitchClick(String tag, List<String> tags) {
        // The dialog is created on the first image click and reused after that. Each click passes
        // the clicked tag and the full tag list.
        if(mZoomImgDialog == null)
            mZoomImgDialog = new ZoomImgDialog(MyPageActivity.this, R.style.zoom_dialog);
        mZoomImgDialog.setZoomImageRes(tag, tags, "");
    }

    private void logOut(){
        // The progress dialog is stored in the inherited hhBasePd so that both callbacks below can
        // dismiss it.
        hhBasePd = ProgressDialog.show(MyPageActivity.this, null, "退出中，请稍后……");
        // Local user data is cleared only after the server confirms. On failure the dialog closes,
        // the message is shown and the user stays logged in.
        authPresenter.logOut(mUser.getSession().getId(), mUser.getSession().getAccess_token(), new BaseCallBackListener<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                hhBasePd.dismiss();
                spUtil.clearUser();
                Intent intent = new Intent(getApplication(), StartActivity.class);
                startActivity(intent);
                // This page is finished so it does not stay behind the start screen after logout.
                finish();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                hhBasePd.dismiss();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back must be pressed twice within two seconds to exit
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // For example, a first press at 5,000 ms and another at 6,800 ms are 1,800 apart, so
            // the app exits. Pressing again at 7,100 ms instead shows the hint and resets
            // exitTime.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {

                finish();
                System.exit(0);
            }
            // Back is consumed in both branches, so a single press never falls through to the
            // default close.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
