/*
 * Gives each activity that extends it RoboGuice injection and events on top of AppCompat. onCreate
 * takes the injector for this context, gets its EventManager and injects the non-view members
 * before the framework's onCreate. Subclasses can therefore use injected fields from their own
 * onCreate onward. View members come later, in onContentChanged, once a layout exists. On stop and
 * destroy the RoboGuice event is fired first, and the framework call follows in a finally block.
 */
package com.CalreVik.driver.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.CalreVik.driver.preferences.LanguagePreferences;
import com.google.inject.Inject;
import com.google.inject.Key;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import butterknife.ButterKnife;
import roboguice.RoboGuice;
import roboguice.activity.event.OnActivityResultEvent;
import roboguice.activity.event.OnContentChangedEvent;
import roboguice.activity.event.OnNewIntentEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnRestartEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.context.event.OnStartEvent;
import roboguice.event.EventManager;
import roboguice.inject.ContentViewListener;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

/**
 * Base of the app's activities: an AppCompatActivity that is a RoboGuice context (members
 * injected, @ContentView honoured, lifecycle events fired through the EventManager). It applies
 * the driver's language, sets the content view from {@link #getLayout()} when that is not 0 and
 * binds ButterKnife.
 */
public class BaseRoboActivity extends AppCompatActivity implements RoboContext {

    /**
     * Set first thing in onCreate; every later lifecycle override fires its event through it.
     */
    protected EventManager eventManager;
    /**
     * Returned as the live map by getScopedObjectMap, so RoboGuice's context-scoped objects for
     * this activity are stored here.
     */
    protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

    @Inject
    ContentViewListener ignored;

    /**
     * Filled by injectMembersWithoutViews in onCreate and read by setLanguage, so it is null
     * before onCreate.
     */
    @Inject
    private LanguagePreferences languagePreferences;

    /** The layout to show, or 0 when the subclass sets its content view itself. */
    protected int getLayout() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate and setLanguage, which reads languagePreferences;
        // views are not injected here because no layout is set yet.
        RoboInjector injector = RoboGuice.getInjector(this);
        eventManager = injector.getInstance(EventManager.class);
        injector.injectMembersWithoutViews(this);
        super.onCreate(savedInstanceState);
        // The locale is applied before the layout below is inflated, so strings in that layout
        // resolve in the chosen language.
        setLanguage();
        eventManager.fire(new OnCreateEvent<BaseRoboActivity>(this, savedInstanceState));
        // With 0 the subclass must call setContentView itself, and ButterKnife.bind runs only in
        // this branch, so such a subclass also binds its own views.
        if (getLayout() != 0) {
            setContentView(getLayout());
            ButterKnife.bind(this);
        }
    }

    /** Applies the language saved in LanguagePreferences to the JVM and the resources. */
    public void setLanguage() {
        // A saved code such as "de" becomes a language-only Locale with no country part.
        Locale locale = new Locale(languagePreferences.getLanguage("en"));
        // Setting the JVM default as well affects anything formatted through Locale.getDefault(),
        // not only resource lookup.
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        // Resources read after this call use the new locale.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // setContentView leads here, so the views exist and @InjectView fields can now be filled.
        RoboGuice.getInjector(this).injectViewMembers(this);
        eventManager.fire(new OnContentChangedEvent(this));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        eventManager.fire(new OnRestartEvent(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        eventManager.fire(new OnStartEvent<BaseRoboActivity>(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        eventManager.fire(new OnResumeEvent(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        eventManager.fire(new OnPauseEvent(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        eventManager.fire(new OnNewIntentEvent(this));
    }

    @Override
    protected void onStop() {
        // The stop event goes out before the framework's onStop, and the finally still calls
        // super.onStop if a listener throws.
        try {
            eventManager.fire(new OnStopEvent(this));
        } finally {
            super.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners get the destroy event while the injector still exists; the injector is then
        // dropped, and super.onDestroy runs last even if either step throws.
        try {
            eventManager.fire(new OnDestroyEvent<BaseRoboActivity>(this));
        } finally {
            try {
                RoboGuice.destroyInjector(this);
            } finally {
                super.onDestroy();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Listeners receive the raw request code, result code and data.
        eventManager.fire(new OnActivityResultEvent(this, requestCode, resultCode, data));
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }
}
