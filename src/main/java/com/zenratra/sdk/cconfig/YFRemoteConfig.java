/*
 * Keeps remote parameters in three layers: defaults read from an XML resource, the set last
 * fetched from the imprint, and the active set that lookups use. The setters only store values and
 * init reads them, so setDefaults, setConfigSettings, the listeners and setABTestEnble must be
 * called before init. With automatic updates on, init registers imprintListener under "cconfig",
 * and each changed imprint becomes the fetched map. activeFetchConfig later swaps that map in, and
 * getConfigValue reads the active map first and then the defaults.
 */
package com.zenratra.sdk.cconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zenratra.sdk.cconfig.abtest.YFABTest;
import com.zenratra.sdk.cconfig.listener.ABTestConfigChangedListener;
import com.zenratra.sdk.cconfig.listener.ConfigStatusChangedListener;
import com.zenratra.sdk.cconfig.utils.YLog;
import com.zenratra.sdk.dataacqu.statistics.ConfigChangedListener;
import com.zenratra.sdk.dataacqu.statistics.ImplHandle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Remote parameters: XML defaults, a parameter set fetched from the imprint key "cconfig", and the
 * active set that activeFetchConfig makes of it.
 */
public class YFRemoteConfig {
    private static final String IMPRINT_KEY = "cconfig";

    /** Selects the inland servers for the A/B test requests. */
    public static boolean isInland = false;

    private static YFRemoteConfig sInstance;

    private int defaultsResId;
    private RemoteConfigSettings settings;
    private ConfigStatusChangedListener configStatusChangedListener;
    private boolean abTestEnabled;
    private ABTestConfigChangedListener abTestConfigChangedListener;
    private final Map<String, String> defaults = new HashMap<>();
    /**
     * Null until the first imprint arrives; it is written on the thread that delivers the imprint
     * and read by activeFetchConfig, hence volatile.
     */
    private volatile Map<String, String> fetched;
    /**
     * Only ever replaced whole, so a lookup on another thread sees either the old set or the new
     * one.
     */
    private volatile Map<String, String> active = new HashMap<>();

    private final ConfigChangedListener imprintListener = new ConfigChangedListener() {
        @Override
        public void onStateChanged(JSONObject config, String access) {
            // Each value is taken as text through optString. A null config, as when the imprint
            // value is not a JSON object, yields an empty map, and activating that makes every
            // lookup fall back to the defaults.
            Map<String, String> values = new HashMap<>();
            if (config != null) {
                for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, config.optString(key));
                }
            }
            fetched = values;
            YLog.d("remote config fetched: " + values);
            if (configStatusChangedListener != null) {
                configStatusChangedListener.onFetchComplete();
            }
        }
    };

    public static synchronized YFRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new YFRemoteConfig();
        }
        return sInstance;
    }

    /** Remembers the XML resource of the defaults; init reads it. */
    public void setDefaults(int resId) {
        defaultsResId = resId;
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setOnNewConfigfecthed(ConfigStatusChangedListener listener) {
        configStatusChangedListener = listener;
    }

    public void setABTestEnble(boolean enable) {
        abTestEnabled = enable;
    }

    public void setABTestOnNewConfigfecthed(ABTestConfigChangedListener listener) {
        abTestConfigChangedListener = listener;
    }

    public void init(Context context) {
        // Zero means no defaults resource was given, so nothing is parsed and keys without an
        // active value return null.
        if (defaultsResId != 0) {
            readDefaults(context);
        }
        if (abTestEnabled) {
            YFABTest.initABTest(context, abTestConfigChangedListener);
        }
        // Without settings, or with the flag off, nothing is registered, so fetched stays null and
        // activeFetchConfig keeps the current active set.
        if (settings != null && settings.isAutoUpdateModeEnabled()) {
            ImplHandle.getImprintService(context).registImprintCallback(IMPRINT_KEY, imprintListener);
        }
    }

    /** Makes the last fetched parameter set the active one. */
    public void activeFetchConfig() {
        // With nothing fetched the active set stays, yet the listener is still told that the
        // activation completed.
        if (fetched != null) {
            active = fetched;
        }
        if (configStatusChangedListener != null) {
            configStatusChangedListener.onActiveComplete();
        }
    }

    /** The active value, else the default, else null. */
    public String getConfigValue(String key) {
        String value = active.get(key);
        return value != null ? value : defaults.get(key);
    }

    /** Reads {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}. */
    private void readDefaults(Context context) {
        try (XmlResourceParser parser = context.getResources().getXml(defaultsResId)) {
            // tag holds the element whose text is being read; key and value collect one entry and
            // are cleared once it is stored.
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    // Clearing the tag at every end tag keeps text that follows a closing tag from
                    // overwriting a key or value already read.
                    tag = null;
                    if ("entry".equals(parser.getName()) && key != null) {
                        // An entry with a key but no value stores "", one without a key is
                        // dropped, and a repeated key keeps the later value: entries (a,1) then
                        // (a,2) leave a mapped to "2".
                        defaults.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                }
            }
        } catch (Exception e) {
            // A failure part way through keeps the entries already stored.
            YLog.e("remote config defaults not read: " + e.getMessage());
        }
    }
}
