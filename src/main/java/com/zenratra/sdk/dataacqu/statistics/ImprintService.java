/*
 * Keeps the listeners of each imprint key and the last value text seen for each key; onImprint
 * compares every key's value with the stored one and calls listeners only on a change.
 */
package com.zenratra.sdk.dataacqu.statistics;

import com.zenratra.sdk.cconfig.utils.YLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The imprint is the settings block that the collection server sends back with every reply. Each
 * key whose value differs from the last one seen in this process goes to that key's listeners.
 */
public class ImprintService {
    private final Map<String, List<ConfigChangedListener>> listeners = new HashMap<>();
    private final Map<String, String> lastValues = new HashMap<>();

    public synchronized void registImprintCallback(String key, ConfigChangedListener listener) {
        List<ConfigChangedListener> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(key, list);
        }
        // Registering the same listener twice for one key still gives one call per change.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /** Called with the imprint of each server reply. */
    public void onImprint(JSONObject imprint) {
        if (imprint == null) {
            return;
        }
        for (Iterator<String> keys = imprint.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = String.valueOf(imprint.opt(key));
            List<ConfigChangedListener> changed;
            synchronized (this) {
                // put returns the previous value, so the comparison and the update happen in one
                // step, and a key's first value differs from null and counts as a change. The
                // value is stored even when the key has no listener, so a listener registered
                // later hears of that key only after its value changes again.
                if (value.equals(lastValues.put(key, value)) || !listeners.containsKey(key)) {
                    continue;
                }
                // The copy lets listeners run outside the lock, where they may register further
                // listeners without the list changing under the loop.
                changed = new ArrayList<>(listeners.get(key));
            }
            YLog.d("imprint " + key + " changed: " + value);
            for (ConfigChangedListener listener : changed) {
                listener.onStateChanged(imprint.optJSONObject(key), key);
            }
        }
    }
}
