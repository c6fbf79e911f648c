package com.example.sense.ContactManagment.Utilities;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Application-wide publish/subscribe bus keyed by string. Each key has its own list of
 * java.util.Observer; postNotification(key, payload) calls update(this, payload) on every observer
 * of that key, and the observer reads the key being dispatched with getKey().
 * Notifications are posted from the UI thread. An observer may add or remove observers (itself
 * included) or post another notification from inside update(): dispatch runs over a copy of the
 * list, and the key is restored once a nested post returns.
 */
public class ObserverUtil extends Observable {

    private static ObserverUtil instance;

    /**
     * The key currently being dispatched; "" outside a dispatch.
     */
    private static String currentKey = "";

    private final HashMap<String, ArrayList<Observer>> observersByKey = new HashMap<>();


    private ObserverUtil() {
    }

    /**
     * The context is not kept (it may be an activity or null), so the bus never leaks one.
     */
    public static synchronized ObserverUtil getInstance(Context context) {
        if (instance == null)
            instance = new ObserverUtil();
        return instance;
    }

    /**
     * The key of the notification being dispatched; observers switch on it inside update().
     */
    public static String getKey() {
        return currentKey;
    }

    /**
     * Registering the same observer twice for a key keeps one registration.
     */
    public void addObserver(String key, Observer observer) {
        if (key == null || observer == null) {
            V.logError(t(), "addObserver: key or observer is null");
            return;
        }
        synchronized (observersByKey) {
            ArrayList<Observer> observers = observersByKey.get(key);
            if (observers == null) {
                observers = new ArrayList<>();
                observersByKey.put(key, observers);
            }
            if (!observers.contains(observer))
                observers.add(observer);
        }
    }

    /**
     * Removing an observer that is not registered does nothing.
     */
    public void removeObserver(String key, Observer observer) {
        if (key == null || observer == null) return;
        synchronized (observersByKey) {
            ArrayList<Observer> observers = observersByKey.get(key);
            if (observers != null) {
                observers.remove(observer);
                if (observers.isEmpty())
                    observersByKey.remove(key);
            }
        }
    }

    /**
     * Calls update(this, payload) on a copy of the key's observers, so observers added or removed
     * during the dispatch do not disturb it. An observer removed by an earlier one in the same
     * dispatch is skipped. An exception thrown by one observer is logged and the others still run.
     */
    public void postNotification(String key, Object payload) {
        if (key == null) return;

        ArrayList<Observer> snapshot;
        synchronized (observersByKey) {
            ArrayList<Observer> observers = observersByKey.get(key);
            if (observers == null || observers.isEmpty()) return;
            snapshot = new ArrayList<>(observers);
        }

        String previousKey = currentKey;
        try {
            for (Observer observer : snapshot) {
                if (!isRegistered(key, observer)) continue;
                // Set again for each observer, since a nested post from the previous one changes it.
                currentKey = key;
                try {
                    observer.update(this, payload);
                } catch (Exception e) {
                    V.logError(t(), "Observer failed on " + key + ": " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } finally {
            currentKey = previousKey;
        }
    }

    private boolean isRegistered(String key, Observer observer) {
        synchronized (observersByKey) {
            ArrayList<Observer> observers = observersByKey.get(key);
            return observers != null && observers.contains(observer);
        }
    }

    private static Thread t() {
        return Thread.currentThread();
    }
}
