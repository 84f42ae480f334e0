package com.melnolix.ui.activity.signupLogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melnolix.R;
import com.melnolix.ui.activity.HHBaseActivity;

/**
 * Landing screen for a logged-out user (after the splash, a failed refresh or a log-out). Its only
 * action opens LoginActivity; this screen stays underneath, so Back from the login screen returns
 * here.
 */
public class StartActivity extends HHBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        findViewById(R.id.btn_start_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, which is what keeps it under the login screen.
                startActivity(new Intent(StartActivity.this, LoginActivity.class));
            }
        });
    }
}
