/*
 * Entry screen with no layout. It opens MainActivity when SessionManager reports a login,
 * otherwise LoginActivity, then finishes itself so it does not stay in the back stack.
 */
package com.garnoren.rex.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garnoren.rex.SessionManager;
import com.garnoren.rex.ui.activities.login.LoginActivity;
import com.garnoren.rex.ui.activities.main.MainActivity;

/**
 * LauncherActivity
 */

public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SessionManager.isLoggedIn()) {
            MainActivity.start(this);

        } else {
            LoginActivity.start(this);
        }

        finish();
    }
}
