/*
 * Sets up app-wide state once per process. onCreate first points the shared HttpEngine singleton
 * at the server address from string resources, then builds one auth, one coach and one student
 * presenter, each given this Application. The getters hand out those same instances, so they
 * return null until onCreate has run.
 */
package com.melnolix;

import android.app.Application;

import com.melnolix.api.net.HttpEngine;
import com.melnolix.presenter.auth.AuthPresenter;
import com.melnolix.presenter.auth.AuthPresenterImpl;
import com.melnolix.presenter.coach.CoachPresenter;
import com.melnolix.presenter.coach.CoachPresenterImpl;
import com.melnolix.presenter.student.StudentPresenter;
import com.melnolix.presenter.student.StudentPresenterImpl;

/**
 * The app's Application (named in the manifest): points HttpEngine at the server address setting
 * and holds the presenters that every HHBaseActivity takes from it.
 */
public class HHBaseApplication extends Application {
    private AuthPresenter authPresenter;
    private CoachPresenter coachPresenter;
    private StudentPresenter studentPresenter;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the presenters are built, so any request they issue uses the server address
        // rather than HttpEngine's empty default base.
        HttpEngine.getInstance().setBaseUrl(getString(R.string.server_url));
        authPresenter = new AuthPresenterImpl(this);
        coachPresenter = new CoachPresenterImpl(this);
        studentPresenter = new StudentPresenterImpl(this);
    }

    public AuthPresenter getAuthPresenter() {
        return authPresenter;
    }

    public CoachPresenter getCoachPresenter() {
        return coachPresenter;
    }

    public StudentPresenter getStudentPresenter() {
        return studentPresenter;
    }
}
