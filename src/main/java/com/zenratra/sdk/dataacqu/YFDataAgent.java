/*
 * Builds one JSON record per call, with type, event, properties, distinct id and time, and posts
 * it Base64-encoded through HttpUtil, whose single thread keeps records in call order. init must
 * run first: it sets the context and the distinct id, and without it the id goes out as null. Each
 * successful reply is decoded and its "imprint" is passed to ImprintService, which is how remote
 * config changes arrive. Only the init record reports back through AcquInitCallBack.
 */
package com.zenratra.sdk.dataacqu;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenratra.sdk.cconfig.utils.HttpUtil;
import com.zenratra.sdk.cconfig.utils.YLog;
import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;
import com.zenratra.sdk.dataacqu.statistics.ImplHandle;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Sends events and user properties to the collection server, one record a call, and hands the
 * imprint of every reply to the imprint service.
 */
public class YFDataAgent {
    private static final String URL = "https://ea.zenratra.com/ea/v1/";
    private static final String PREFS = "zenratra_dataacqu";
    private static final String KEY_DISTINCT_ID = "distinct_id";

    private static Context sContext;
    private static String sDistinctId;

    public static void setLogSwitch(boolean enable) {
        YLog.setDebug(enable);
    }

    /** Keeps a distinct id for this install and sends the init record. */
    public static void init(Context context, final AcquInitCallBack callBack) {
        sContext = context.getApplicationContext();
        SharedPreferences prefs = sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The id is stored on the first init and read back on later ones, so it stays the same
        // across launches until the app's data is cleared.
        sDistinctId = prefs.getString(KEY_DISTINCT_ID, null);
        if (sDistinctId == null) {
            sDistinctId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DISTINCT_ID, sDistinctId).apply();
        }
        send("init", "init", null, callBack);
    }

    public static void trackEvents(String eventName, Map<String, Object> properties) {
        send("track", eventName, properties, null);
    }

    public static void trackUserSet(Map<String, Object> properties) {
        send("user_set", null, properties, null);
    }

    public static void trackUserSetOnce(Map<String, Object> properties) {
        send("user_set_once", null, properties, null);
    }

    public static void trackUserAdd(Map<String, Object> properties) {
        send("user_add", null, properties, null);
    }

    private static void send(String type, String event, Map<String, Object> properties, final AcquInitCallBack callBack) {
        JSONObject record = new JSONObject();
        try {
            JSONObject props = new JSONObject();
            if (properties != null) {
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    // JSONObject.put drops a key whose value is null, so nulls are put as
                    // JSONObject.NULL to keep the key in the record.
                    props.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
                }
            }
            record.put("type", type);
            record.put("event", event == null ? JSONObject.NULL : event);
            record.put("properties", props);
            record.put("distinct_id", sDistinctId == null ? JSONObject.NULL : sDistinctId);
            // The time is the device clock in milliseconds when the record is built, not when it
            // is sent.
            record.put("time", System.currentTimeMillis());
        } catch (Exception e) {
            YLog.e("record " + type + " " + event + " not sent: " + e.getMessage());
            return;
        }
        // Records go out as soon as they are built; a failure is logged and not retried.
        HttpUtil.post(URL, null, record.toString(), true, new HttpUtil.CallBack() {
            @Override
            public void onSuccess(HttpUtil.Response response) {
                JSONObject imprint;
                try {
                    // The reply is Base64 of a JSON object; a reply without an imprint gives null,
                    // which onImprint ignores.
                    imprint = new JSONObject(HttpUtil.decodeData(response.responseContent)).optJSONObject("imprint");
                } catch (Exception e) {
                    response.errorMessage = "unreadable reply: " + e.getMessage();
                    // A reply that cannot be decoded or parsed counts as a failure, so init's
                    // callback receives onInitFailed with this message.
                    onError(response);
                    return;
                }
                // This runs on HttpUtil's thread, so listeners reached through the imprint run
                // there too.
                ImplHandle.getImprintService(sContext).onImprint(imprint);
                if (callBack != null) {
                    callBack.onInitSuccess();
                }
            }

            @Override
            public void onError(HttpUtil.Response response) {
                YLog.e("record " + type + " failed: " + response.errorMessage);
                if (callBack != null) {
                    callBack.onInitFailed(response.errorMessage);
                }
            }
        });
    }
}
