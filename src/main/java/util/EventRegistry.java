package util;

import java.util.ArrayList;
import java.util.List;

/** Keeps the live screens: they register on create and unregister on destroy. */
public class EventRegistry {

    private static final List<Object> LIVE = new ArrayList<Object>();

    public static synchronized void register(Object o) {
        LIVE.add(o);
    }

    public static synchronized void unregister(Object o) {
        // Removes one equal entry, so an object registered twice needs two unregisters.
        LIVE.remove(o);
    }
}
