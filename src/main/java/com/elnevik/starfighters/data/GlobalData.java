/*
 * Keeps one process-wide bearing shared across threads; both static accessors synchronize on the
 * same private lock.
 */
package com.elnevik.starfighters.data;

public abstract class GlobalData {

    private static final Object lock = new Object();

    /**
     * Reads zero until the first set.
     */
    private static float bearing = 0;


    public static void setBearing(float bearing) {
        synchronized (lock) {
            GlobalData.bearing = bearing;
        }
    }

    public static float getBearing() {
        synchronized (lock) {
            return bearing;
        }
    }
}
