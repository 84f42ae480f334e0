/*
 * Base activity whose onCreate casts the application to HHBaseApplication and copies its auth,
 * coach and student presenters into public fields for subclasses. Subclasses must call
 * super.onCreate before touching these fields, which stay null until then; hhBasePd is left for
 * subclasses to assign.
 */
package com.melnolix.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melnolix.HHBaseApplication;
import com.melnolix.presenter.auth.AuthPresenter;
import com.melnolix.presenter.coach.CoachPresenter;
import com.melnolix.presenter.student.StudentPresenter;

public class HHBaseActivity extends AppCompatActivity {
	public HHBaseApplication mApplication;
	public Context mContext;
	public ProgressDialog hhBasePd;
	
	public AuthPresenter authPresenter;
	public CoachPresenter coachPresenter;
	public StudentPresenter studentPresenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (HHBaseApplication) getApplication();
		mContext = getApplicationContext();
		authPresenter = mApplication.getAuthPresenter();
		coachPresenter = mApplication.getCoachPresenter();
		studentPresenter = mApplication.getStudentPresenter();
	}

}
