package com.jalralin.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Shared wrapper over the default EventBus instance.
 */
public class EventBusUtils {


    private static EventBusUtils instance;

    private EventBusUtils() {
    }

    /**
     * Creates the single instance lazily on the first call and returns the same one afterwards.
     */
    public static EventBusUtils getInstance(){
        if (instance==null){
            instance =new EventBusUtils();
        }
        return instance;
    }

    public void post(Object mObject){
        EventBus.getDefault().c(mObject);
    }

    /**
     * d is called only when a returns false, and unregisterSafely calls f only when a returns
     * true.
     */
    public void registerSafely(Object mObject){
        if (!EventBus.getDefault().a(mObject))
            EventBus.getDefault().d(mObject);
    }

    public void register(Object mObject){
        EventBus.getDefault().e(mObject);
    }

    public void unregisterSafely(Object mObject){
        if (EventBus.getDefault().a(mObject))
            EventBus.getDefault().f(mObject);
    }

    public void postSticky(Object mObject){
        EventBus.getDefault().b(mObject);
    }
}
