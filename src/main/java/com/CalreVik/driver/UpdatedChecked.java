/*
 * Decides whether the installed app needs an update by comparing its versionCode with the version
 * and deprecated list the server publishes. updateApp starts RunUpdate, whose call() fetches the
 * server data on a worker and returns 0 (no update), 1 (newer version available) or 2 (installed
 * version deprecated). onSuccess then always opens LoginWithAccountKitActivity with that code and
 * finishes the caller. context must be an Activity, because onSuccess casts it to one.
 */
package com.CalreVik.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.CalreVik.driver.api.DialogApiAsyncTask;
import com.CalreVik.driver.api.ServerAppVersion;
import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.loginAccountKit.LoginWithAccountKitActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

public class UpdatedChecked {

    /**
     * Filled from the server in RunUpdate.call and passed on as the "app_size" extra; it stays 0
     * when the server gives no version.
     */
    long appSize;
    private Context context;
    /**
     * Request code for the login launch.
     */
    private static final int REQUEST_LOGIN = 0;


    public UpdatedChecked(Context context) {
        this.context = context;
    }


    /**
     * Returns 0 when the package cannot be found, which makes any server version of 1 or more
     * count as newer.
     */
    public int getAppVesion(){
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            Log.d("TAG","App version code "+ versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    
    /**
     * Blocking HTTP GET, so it must run off the main thread, as it does from RunUpdate.call. On a
     * non-200 status or an IOException it returns an empty ServerAppVersion, never null; only
     * IOException is caught.
     */
    public ServerAppVersion getServerVersion(){

        ServerAppVersion serverVersion = new ServerAppVersion();

        Gson gson = new Gson();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(ApiConstants.API_URL + ApiConstants.APP_VERSION_GET)
                .build();
                try {
                    Response response = client.newCall(request).execute();
                    if (response.code() == 200) {
                        // getAsJsonObject throws IllegalStateException if the body is not a JSON
                        // object, and that escapes the IOException catch.
                        JsonElement jsonElement = new JsonParser().parse(response.body().string()).getAsJsonObject();
                        Log.d("Server Version", ">>>" + jsonElement.toString());
                        if (jsonElement != null) {
                            serverVersion = gson.fromJson(jsonElement, ServerAppVersion.class);
                            Log.d("TAG","serverVersion "+serverVersion);
                        }
                        Log.d("TAG","serverVersion "+ serverVersion.getDriverAppVersion());

                    } else {
                        // On a 200 the body is read and closed by string(); here it is closed
                        // without being read.
                        response.body().close();
                    }
                } catch (IOException e) {
                    Log.d("TAG","Exception "+ e.getMessage());
                }
            return serverVersion;
    }

    public void updateApp(){
        Log.d("UPDATE","test");
        new RunUpdate(context).execute();
    }

    public class RunUpdate extends DialogApiAsyncTask<Integer> {

        String updateurl = "";
        boolean isClearCache = false;

        protected RunUpdate(Context context) {
            super(context);
        }

        @Override
        public Integer call() {

            // Defaults used when the server gave no version: an empty deprecated list and server =
            // 1, so an unreachable server with local 55 gives 0.
            ArrayList<Integer>deprecated = new ArrayList<>();

            int check = 0;
            int local = getAppVesion();
            int server = 1;

            ServerAppVersion serverVersion = getServerVersion();

            if (serverVersion != null && serverVersion.getDriverAppVersion() != null){
                // A version string that is not numeric throws NumberFormatException out of call().
                server = Integer.valueOf(serverVersion.getDriverAppVersion());
                deprecated = serverVersion.getDeprecated();
                updateurl = serverVersion.getDownloadLink();
                appSize = serverVersion.getAppSize();
                isClearCache = serverVersion.isClearCached();
            }

            // Deprecation is checked first, so it wins over the plain comparison. Example: local
            // 40 with deprecated [38, 40] gives 2; local 44 not listed with server 45 gives 1;
            // local 45 gives 0.
            if (deprecated != null && deprecated.size() > 0 && deprecated.contains(local)){
                Log.d("TAG","force update update checked");
                check = 2;
            }else if (server > local){
                Log.d("TAG","update update checked");
                check = 1;
            }else {
                Log.d("TAG","no update update checked");
            }
            
            return check;
        }

        @Override
        protected void onSuccess(Integer check) {
            Log.d("TAG","check result=="+check);

            // Both outcomes open the same login screen with "UPDATED_AVAILABLE"; only the update
            // case adds the download URL, size and cache flag, and each case finishes the calling
            // Activity right after.
            if (!check.equals(0)) {
                Intent callingIntent = new Intent(context, LoginWithAccountKitActivity.class);
                callingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                callingIntent.putExtra("UPDATED_AVAILABLE", check);
                callingIntent.putExtra("update_url",updateurl);
                callingIntent.putExtra("app_size",appSize);
                callingIntent.putExtra("clear_cache",isClearCache);
                ((Activity) context).startActivityForResult(callingIntent, REQUEST_LOGIN);
                ((Activity) context).finish();
            } else {
                Intent callingIntent = new Intent(context, LoginWithAccountKitActivity.class);
                callingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                callingIntent.putExtra("UPDATED_AVAILABLE", check);
                ((Activity) context).startActivityForResult(callingIntent, REQUEST_LOGIN);
                ((Activity) context).finish();
            }



        }
    }

}
