/*
 * Form for a coach to add a schedule event: a date in the next 14 days, an hour range, a student
 * count from 1 to 8, a course required in the coach's city and a student phase, then submitted
 * through coachPresenter.createScheduleEvent. onCreate wires views and listeners, then loadDatas
 * finds the coach's city in the stored constants and builds the option tables. Each wheel dialog
 * is built on first tap and reused, and its confirm listener stores the chosen value and updates
 * the matching label. Time comes from SelectTimeDialog or, through showSubDialog, from
 * SelectSubTimeDialog; both write the same fields.
 */
package com.melnolix.ui.activity.addSchedule;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolix.R;
import com.melnolix.model.base.City;
import com.melnolix.model.coach.ScheduleEvent;
import com.melnolix.model.course.Course;
import com.melnolix.model.student.StudentPhase;
import com.melnolix.model.user.User;
import com.melnolix.presenter.BaseCallBackListener;
import com.melnolix.ui.activity.HHBaseActivity;
import com.melnolix.ui.dialog.CommonWheelDialog;
import com.melnolix.ui.dialog.SelectSubTimeDialog;
import com.melnolix.ui.dialog.SelectTimeDialog;
import com.melnolix.utils.SharedPreferencesUtil;
import com.melnolix.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddScheduleActivity extends HHBaseActivity {
	private ImageButton mIbtnBack;
	private TextView mTvSelectDate, mTvSelectTime, mTvSelectCounts,
			mTvSelectCourse, mTvSelectPhase, mTvCommit;
	private LinearLayout mLLySelectDate, mLLySelectTime, mLLySelectCounts,
			mLLySelectCourse, mLLySelectPhase;

	private SharedPreferencesUtil spUtil;
	private User mUser;
	/**
	 * City whose id equals the coach's city_id; it stays null if no city matches, and getCourse
	 * and getPhases read it.
	 */
	private City mCity;
	/**
	 * Values sent on commit, copied from row 0 of the tables or built by the time listeners; each
	 * stays null until its dialog is confirmed.
	 */
	private String mSelectDate;
	private String mSelectCounts;
	private String mSelectCourseId;
	private String mSelectPhaseId;
	private String mSelectStartTime;
	private String mSelectEndTime;

	/**
	 * Each table is [2][n]: row 0 holds the value sent to the server and row 1 the wheel label, at
	 * the same index in both rows.
	 */
	private String mDateList[][]; // yyyy-MM-dd|yyyy年MM月dd日
	private String mCountsList[][]; // 1人|2人|3人|...
	private String mCourseList[][]; // 城市对应的科目
	private String mPhaseList[][]; // 阶段

	/**
	 * Built on first tap and kept, so a reopened wheel shows the table it was built from.
	 */
	private CommonWheelDialog dateSelDialog;
	private CommonWheelDialog countsSelDialog;
	private CommonWheelDialog courseSelDialog;
	private CommonWheelDialog phaseSelDialog;
	private SelectTimeDialog selectTimeDialog;
	private SelectSubTimeDialog selectSubTimeDialog;

	/**
	 * Wheel position of the last confirmed choice, -1 until that wheel is confirmed.
	 */
	private int mSelectDatePos = -1, mSelectCountsPos = -1,
			mSelectCoursePos = -1, mSelectPhasePos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_schedule);

		// initEvents needs the views that initViews looks up, so this order must hold.
		initViews();
		initEvents();
		loadDatas();
		refreshUI();
	}

	private void initViews() {
		mIbtnBack = Util.instance(this).$(this,
				R.id.ibtn_add_schedule_back);
		mTvSelectDate = Util.instance(this).$(this,
				R.id.tv_add_schedule_date);
		mTvSelectTime = Util.instance(this).$(this,
				R.id.tv_add_schedule_time);
		mTvSelectCounts = Util.instance(this).$(this,
				R.id.tv_add_schedule_students_count);
		mTvSelectCourse = Util.instance(this).$(this,
				R.id.tv_add_schedule_course);
		mTvSelectPhase = Util.instance(this).$(this,
				R.id.tv_add_schedule_phase);

		mLLySelectDate = Util.instance(this).$(this,
				R.id.lly_add_schedule_date);
		mLLySelectTime = Util.instance(this).$(this,
				R.id.lly_add_schedule_time);
		mLLySelectCounts = Util.instance(this).$(this,
				R.id.lly_add_schedule_counts);
		mLLySelectCourse = Util.instance(this).$(this,
				R.id.lly_add_schedule_course);
		mLLySelectPhase = Util.instance(this).$(this,
				R.id.lly_add_schedule_phase);
		mTvCommit = Util.instance(this).$(this,
				R.id.tv_add_schedule_commit);

	}

	private void initEvents() {
		mIbtnBack.setOnClickListener(mClickListener);
		mLLySelectDate.setOnClickListener(mClickListener);
		mLLySelectTime.setOnClickListener(mClickListener);
		mLLySelectCounts.setOnClickListener(mClickListener);
		mLLySelectCourse.setOnClickListener(mClickListener);
		mLLySelectPhase.setOnClickListener(mClickListener);
		mTvCommit.setOnClickListener(mClickListener);

	}

	private void loadDatas() {
		spUtil = new SharedPreferencesUtil(this);
		mUser = spUtil.getUser();
		// Linear search of the stored constants; the first city whose id matches wins.
		ArrayList<City> cities = spUtil.getConstants().getCities();
		for (City city : cities) {
			if (city.getId().equals(mUser.getCoach().getCity_id())) {
				mCity = city;
				break;
			}
		}
		// Dates start tomorrow and run for 14 days; counts run from 1 to 8.
		mDateList = getDate(14);
		mCountsList = getCounts(8);
		// getCourse and getPhases read mCity, so they must run after the search above.
		mCourseList = getCourse();
		mPhaseList = getPhases();
	}

	private void refreshUI() {
	}

	/**
	 * The calendar is stepped before formatting, so index 0 is tomorrow; if today is the last day
	 * of a month, index 0 is the 1st of the next, as Calendar.add rolls the month and year.
	 */
	private String[][] getDate(int days) {
		String[][] datas = new String[2][days];
		Calendar calendar = Calendar.getInstance(); // 得到日历
		SimpleDateFormat sdfEN = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfCN = new SimpleDateFormat("yyyy年MM月dd日");
		for (int i = 1; i <= days; i++) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);// 今天+1天
			Date day = calendar.getTime();
			datas[0][i - 1] = sdfEN.format(day);
			datas[1][i - 1] = sdfCN.format(day);
		}

		return datas;
	}

	/**
	 * For example counts=3 gives row 0 {"1","2","3"} and row 1 {"1人","2人","3人"}.
	 */
	private String[][] getCounts(int counts) {
		String[][] datas = new String[2][counts];
		for (int i = 1; i <= counts; i++) {
			datas[0][i - 1] = String.valueOf(i);
			datas[1][i - 1] = i + "人";
		}
		return datas;
	}

	/**
	 * Keeps only courses flagged by isCoach_requried, in the city's order; requiredCount always
	 * equals requiredCourses.size(), so the array fits the second loop, and with no flagged course
	 * both rows have length 0.
	 */
	private String[][] getCourse() {
		ArrayList<Course> courses = mCity.getCourses();
		ArrayList<Course> requiredCourses = new ArrayList<Course>();
		int requiredCount = 0;
		for (Course course : courses) {
			if (course.isCoach_requried()) {
				requiredCount++;
				requiredCourses.add(course);
			}
		}
		String[][] datas = new String[2][requiredCount];
		for (int i = 0; i < requiredCourses.size(); i++) {
			datas[0][i] = requiredCourses.get(i).getId();
			datas[1][i] = requiredCourses.get(i).getDisplay_name();
		}
		return datas;
	}

	/**
	 * Keeps phases whose display name is neither null nor empty, as TextUtils.isEmpty checks both,
	 * in the city's order.
	 */
	private String[][] getPhases() {
		ArrayList<StudentPhase> studentPhases = mCity.getStudent_phases();
		ArrayList<StudentPhase> requiredPhases = new ArrayList<StudentPhase>();
		int requiredCount = 0;
		for (StudentPhase studentPhase : studentPhases) {
			if (!TextUtils.isEmpty(studentPhase.getDisplay_name())) {
				requiredCount++;
				requiredPhases.add(studentPhase);
			}
		}

		String[][] datas = new String[2][requiredCount];
		for (int i = 0; i < requiredPhases.size(); i++) {
			datas[0][i] = requiredPhases.get(i).getId();
			datas[1][i] = requiredPhases.get(i).getDisplay_name();
		}
		return datas;
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.ibtn_add_schedule_back:
				finish();
				break;
			case R.id.lly_add_schedule_date:
				// The wheel shows the label row; the confirm listener maps the chosen position
				// back to row 0.
				if (dateSelDialog == null)
					dateSelDialog = new CommonWheelDialog(AddScheduleActivity.this, dateConfirm,
							mDateList[1], "日期选择", "请选择日期！");
				dateSelDialog.show();
				break;
			case R.id.lly_add_schedule_time:
				if (selectTimeDialog == null)
					selectTimeDialog = new SelectTimeDialog(AddScheduleActivity.this, timeConfirm, showSubDialog);
				selectTimeDialog.show();
				break;
			case R.id.lly_add_schedule_counts:
				if (countsSelDialog == null)
					countsSelDialog = new CommonWheelDialog(AddScheduleActivity.this,
							countsConfirm, mCountsList[1], "学习人数", "请选择学习人数！");
				countsSelDialog.show();
				break;
			case R.id.lly_add_schedule_course:
				if (courseSelDialog == null)
					courseSelDialog = new CommonWheelDialog(AddScheduleActivity.this,
							courseConfirm, mCourseList[1], "科目选择", "请选择科目！");
				courseSelDialog.show();
				break;
			case R.id.lly_add_schedule_phase:
				if (phaseSelDialog == null)
					phaseSelDialog = new CommonWheelDialog(AddScheduleActivity.this,
							phaseConfirm, mPhaseList[1], "阶段选择", "请选择阶段！");
				phaseSelDialog.show();
				break;
			case R.id.tv_add_schedule_commit:
				// Stored in the base class field so both callbacks below can dismiss it.
				hhBasePd = ProgressDialog.show(AddScheduleActivity.this, null, "课程添加中，请稍后...");
				// Coach id and access token come from the user read in loadDatas; the selection
				// fields are passed as they stand, including any still null. On success only a
				// toast is shown and the activity stays open.
				coachPresenter.createScheduleEvent(mUser.getCoach().getId(), mUser.getSession().getAccess_token(),
						mSelectCourseId, mSelectPhaseId, mSelectCounts, mSelectDate, mSelectStartTime, mSelectEndTime,
						new BaseCallBackListener<ScheduleEvent>() {

							@Override
							public void onSuccess(ScheduleEvent scheduleEvent) {
								hhBasePd.dismiss();
								Toast.makeText(AddScheduleActivity.this, "课程添加成功", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(String errorEvent, String message) {
								hhBasePd.dismiss();
								Toast.makeText(AddScheduleActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						});
				break;
			}
		}
	};
	
	private CommonWheelDialog.OnConfirmListener dateConfirm = new CommonWheelDialog.OnConfirmListener() {
		
		public boolean onConfirm(int pos) {
			mSelectDatePos = pos;
			// The date label shows the yyyy-MM-dd string from row 0, the same string that is sent.
			mTvSelectDate.setText(mDateList[0][pos]);
			mSelectDate = mDateList[0][pos];
			return true;
		}
	};
	
	private	CommonWheelDialog.OnConfirmListener countsConfirm = new CommonWheelDialog.OnConfirmListener() {
		
		public boolean onConfirm(int pos) {
			mSelectCountsPos = pos;
			// Label and value use different rows: position 2 shows "3人" and sends "3".
			mTvSelectCounts.setText(mCountsList[1][pos]);
			mSelectCounts = mCountsList[0][pos];
			return true;
		}
	};
			
	private CommonWheelDialog.OnConfirmListener courseConfirm = new CommonWheelDialog.OnConfirmListener() {
		
		public boolean onConfirm(int pos) {
			mSelectCoursePos = pos;
			mTvSelectCourse.setText(mCourseList[1][pos]);
			mSelectCourseId = mCourseList[0][pos];
			return true;
		}
	};
			
	private CommonWheelDialog.OnConfirmListener phaseConfirm = new CommonWheelDialog.OnConfirmListener() {
		
		public boolean onConfirm(int pos) {
			mSelectPhasePos = pos;
			mTvSelectPhase.setText(mPhaseList[1][pos]);
			mSelectPhaseId = mPhaseList[0][pos];
			return true;
		}
	};

	private SelectTimeDialog.OnConfirmListener timeConfirm = new SelectTimeDialog.OnConfirmListener() {

		@Override
		public boolean onConfirm(String startTime, String endTime) {
			// Pads a one-character hour with a leading zero and appends minutes: "8" becomes
			// "08:00", while "14" becomes "14:00".
			mSelectStartTime = (startTime.length() == 1 ? ("0" + startTime)
					: startTime) + ":00";
			mSelectEndTime = (endTime.length() == 1 ? ("0" + endTime) : endTime)
					+ ":00";
			mTvSelectTime.setText(mSelectStartTime + "-" + mSelectEndTime);
			return true;
		}
	};
	
	/**
	 * Swaps the main time dialog for the sub dialog by dismissing the first and showing the
	 * second, built once on first use; if the main dialog was never built, it only returns true.
	 */
	private SelectTimeDialog.OnShowSubDialogListener showSubDialog = new SelectTimeDialog.OnShowSubDialogListener() {
		
		@Override
		public boolean showSubDialog() {
			if (selectTimeDialog != null) {
				selectTimeDialog.dismiss();
				if (selectSubTimeDialog == null)
					selectSubTimeDialog = new SelectSubTimeDialog(AddScheduleActivity.this, timeSubConfirm);
				selectSubTimeDialog.show();
			}
			return true;
		}
	};
	
	/**
	 * Formats like timeConfirm and writes the same fields and label, so whichever time dialog
	 * confirms last sets the range that is sent.
	 */
	private SelectSubTimeDialog.OnConfirmListener timeSubConfirm = new SelectSubTimeDialog.OnConfirmListener() {
		
		@Override
		public boolean onConfirm(String startTime, String endTime) {
			mSelectStartTime = (startTime.length() == 1 ? ("0" + startTime)
					: startTime) + ":00";
			mSelectEndTime = (endTime.length() == 1 ? ("0" + endTime) : endTime)
					+ ":00";
			mTvSelectTime.setText(mSelectStartTime + "-" + mSelectEndTime);
			return true;
		}
	};
}
