/*
 * Serves as the base for push-message handlers. Each subclass implements three handleMessage
 * overloads, and getContext exposes the injected Context for subclasses whose own context field
 * stayed null.
 */
package com.CalreVik.driver.gcm;

import android.content.Context;
import android.content.Intent;

import com.CalreVik.driver.IncarApp;
import com.google.inject.Inject;

public abstract class GcmMessageHandler {

	public abstract void handleMessage(Intent intent) throws Exception;

	public abstract void handleMessage(Intent intent, int importance) throws Exception;

	@Inject
	private Context context;

	public Context getContext() {
		return context;
	}

	public abstract void handleMessage(Intent intent, int importance, IncarApp app) throws Exception;
}
