/*
 * Deletes every log message returned by LogsDatabase.getMessages(true), one row at a time by its
 * row id.
 */
package com.CalreVik.driver.gcm;

import android.content.Context;
import android.content.Intent;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.database.LogsDatabase;
import com.CalreVik.driver.entity.MyLog;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.google.inject.Inject;

public class DeleteLogsHandler extends GcmMessageHandler {
	@Inject
	Context context;
	@Inject
	LoginPreferences prefs;
	@Override
	public void handleMessage(Intent intent) throws Exception {
		handleMessage(intent, 2);
	}

	@Override
	public void handleMessage(Intent intent, int importance) throws Exception {
		handleMessage(intent, 2,null);
	}

	@Override
	public void handleMessage(Intent intent, int importance, IncarApp app) throws Exception {
		if(context==null){
			context= getContext();
		}
		// The for-each evaluates getMessages once before looping, so deletions do not disturb the
		// iteration; getInstance is called again for each delete.
		for(MyLog log:LogsDatabase.getInstance(context,prefs).getMessages(true)){
			LogsDatabase.getInstance(context,prefs).deleteMessage(log.getId_row());
		}
	}

}
