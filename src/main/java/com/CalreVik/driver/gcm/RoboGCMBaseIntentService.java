/*
 * Adds RoboGuice to a GCM intent service. On create it takes the injector for this service,
 * injects all members and fires OnCreateEvent. On destroy it fires OnDestroyEvent and drops the
 * injector before the service's own onDestroy.
 */
package com.CalreVik.driver.gcm;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.inject.Injector;
import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.EventManager;
import roboguice.util.RoboContext;

/**
 * GCM intent service that is also a RoboGuice context: its @Inject fields are filled in onCreate,
 * the same way GCMIntentService does it.
 */
public abstract class RoboGCMBaseIntentService extends GCMBaseIntentService implements RoboContext {

    private EventManager eventManager;
    private Map<Key<?>, Object> scopedObjectMap = new HashMap<>();

    protected RoboGCMBaseIntentService(String... senderIds) {
        super(senderIds);
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjectMap;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Injector injector = RoboGuice.getInjector(this);
        eventManager = injector.getInstance(EventManager.class);
        // The full injectMembers is used because a service has no views; the create event carries
        // null state because a service has no saved bundle.
        injector.injectMembers(this);
        eventManager.fire(new OnCreateEvent<>(this, null));
    }

    @Override
    public void onDestroy() {
        try {
            // eventManager is still null if onCreate failed before fetching it; the check skips
            // the event then, and the nested finally blocks still drop the injector and call
            // super.
            if (eventManager != null) {
                eventManager.fire(new OnDestroyEvent<>(this));
            }
        } finally {
            try {
                RoboGuice.destroyInjector(this);
            } finally {
                super.onDestroy();
            }
        }
    }
}
