/*
 * Splash screen that waits two seconds and then routes the user. With no stored user it opens
 * StartActivity. With a stored user it refetches that user's coach through coachPresenter, saves
 * the refreshed user and opens MyPageActivity, or opens StartActivity if the fetch fails. Every
 * path finishes this activity so Back does not return to the splash.
 */
package com.melnolix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.melnolix.R;
import com.melnolix.model.coach.Coach;
import com.melnolix.model.user.User;
import com.melnolix.presenter.BaseCallBackListener;
import com.melnolix.ui.activity.myPage.MyPageActivity;
import com.melnolix.ui.activity.signupLogin.StartActivity;
import com.melnolix.utils.SharedPreferencesUtil;

public class WelcomeActivity extends HHBaseActivity {
	private SharedPreferencesUtil spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		spUtil = new SharedPreferencesUtil(this);

		Handler handler = new Handler();
		// The no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread, so run executes on the UI thread after 2000 ms.
		handler.postDelayed(new splashhandler(), 2000);
	}

	class splashhandler implements Runnable {
		public void run() {
				if (spUtil.getUser() != null) {
					doAutoLogin(spUtil.getUser());
				} else {
					startActivity(new Intent(getApplication(), StartActivity.class)); // 启动主Activity
					WelcomeActivity.this.finish();
				}
		}
	}
	
	private void doAutoLogin(final User user) {
		// The stored user must carry a coach, since its id is read here without a null check.
		String coachId = user.getCoach().getId();
		coachPresenter.fetchCoach(coachId, new BaseCallBackListener<Coach>() {
			
			@Override
			public void onSuccess(Coach coach) {
				user.setCoach(coach);
				// Writes the refreshed coach back to preferences so later reads of the stored user
				// see it.
				spUtil.setUser(user);
				Intent intent = new Intent(WelcomeActivity.this, MyPageActivity.class);
				startActivity(intent);
				WelcomeActivity.this.finish();
			}
			
			@Override
			public void onFailure(String errorEvent, String message) {
				Intent intent = new Intent(WelcomeActivity.this, StartActivity.class);
				startActivity(intent);
				WelcomeActivity.this.finish();
			}
		});
	}
	
}
