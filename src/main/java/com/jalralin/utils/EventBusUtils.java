/*
 * Sends posts and subscriber registration to the library's default EventBus through one lazily
 * created instance, so every caller shares the same bus. The safe variants check isRegistered
 * first, so a second registration, or unregistering an object that was never registered, is
 * skipped instead of reaching the bus.
 */
package com.jalralin.utils;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {


    private static EventBusUtils instance;

    private EventBusUtils() {
    }

    public static EventBusUtils getInstance(){
        if (instance==null){
            instance =new EventBusUtils();
        }
        return instance;
    }

    public void post(Object mObject){
        EventBus.getDefault().post(mObject);
    }

    /**
     * register is called only when isRegistered returns false, and unregisterSafely calls
     * unregister only when isRegistered returns true.
     */
    public void registerSafely(Object mObject){
        if (!EventBus.getDefault().isRegistered(mObject))
            EventBus.getDefault().register(mObject);
    }

    /**
     * Has no isRegistered check; use registerSafely when the object may already be registered.
     */
    public void register(Object mObject){
        EventBus.getDefault().register(mObject);
    }

    public void unregisterSafely(Object mObject){
        if (EventBus.getDefault().isRegistered(mObject))
            EventBus.getDefault().unregister(mObject);
    }

    /**
     * The bus keeps sticky events and hands them to subscribers that register later.
     */
    public void postSticky(Object mObject){
        EventBus.getDefault().postSticky(mObject);
    }
}
