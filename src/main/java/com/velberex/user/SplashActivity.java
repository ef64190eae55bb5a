/*
 * Chooses the first screen at launch: with a token saved in preferences it opens the main screen,
 * otherwise the welcome screen; it sets no layout of its own.
 */
package com.velberex.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velberex.user.app.MyActivity;
import com.velberex.user.app.MyPreference;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (new MyPreference(this).getToken() != null) {
            MyActivity.launch(this, MainActivity.class);
        } else {
            MyActivity.launch(this, WelcomeActivity.class);
        }
    }
}
