/*
 * Holds the user on a screen until location access is granted, with a button that opens this app's
 * system settings page. On each onResume and each returned activity result it checks whether fine
 * or coarse location is granted. If so the screen ends, restarting the app when it was opened with
 * isFromSplash true and otherwise simply finishing. Back press does nothing, so a grant is the way
 * past this screen.
 */
package com.CalreVik.driver.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.CalreVik.driver.Intents;
import com.CalreVik.driver.R;

public class PermissionActivity extends AppCompatActivity {

    /**
     * Request code for the settings launch; onActivityResult does not compare it, so any returned
     * result triggers the check.
     */
    int REQUEST_PERMISSION_SETTING = 107;
    boolean isFromSplash = false;
    @Override
    public void onBackPressed() {
    }

    private void checkPermissionAndFinish(){
        // Either permission is enough. With neither granted nothing happens and the screen stays.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if(isFromSplash){
                Intents.restartApp(PermissionActivity.this);
            }else{
                finish();
            }

        }

    }

    public static Intent newAppDetailsIntent(Context context, String packageName) {
        final int apiLevel = Build.VERSION.SDK_INT;

        // API 9 and above open the standard app details screen from a "package:" URI, that is
        // "package:" followed by this app's own package name.
        if (apiLevel >= 9) {
            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse("package:" + packageName));
            return i;
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Older levels name the settings class directly; API 8 passes the package under "pkg",
            // and earlier levels under the longer key.
            if (apiLevel == 8) {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                i.putExtra("pkg", packageName);
            } else {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                i.putExtra("com.android.settings.ApplicationPkgName", packageName);
            }
            return i;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        checkPermissionAndFinish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        Intent intent = getIntent();
        if(intent!=null){
            // Defaults to false when the extra is absent, so a grant then just finishes this
            // screen.
            isFromSplash = intent.getBooleanExtra("isFromSplash",false);
        }

        ((Button)findViewById(R.id.settingBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = getPackageName();
                Intent intent = newAppDetailsIntent(PermissionActivity.this, packageName);
                startActivityForResult(intent,REQUEST_PERMISSION_SETTING);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, which covers the return from the settings screen however the
        // activity result is delivered.
        checkPermissionAndFinish();

    }
}
