/*
 * Shows a no-GPS screen that back press cannot close; its retry button is the only way on, passing
 * this activity to Intents.restartApp.
 */
package com.CalreVik.driver.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.CalreVik.driver.Intents;
import com.CalreVik.driver.R;
import com.CalreVik.driver.base.BaseRoboActivity;

public class NoGpsActivity extends BaseRoboActivity {
    @Override public void onBackPressed() { } // back press is ignored on this screen

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_gps);

        ((Button) findViewById(R.id.retry_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intents.restartApp(NoGpsActivity.this);
            }
        });
    }
}
