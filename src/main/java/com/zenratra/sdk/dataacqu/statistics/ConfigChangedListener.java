/*
 * ImprintService passes the key's value as a JSON object, or null when it is not one, with the key
 * as access.
 */
package com.zenratra.sdk.dataacqu.statistics;

import org.json.JSONObject;

/**
 * Told when the server's imprint holds a new value for the key it was registered under.
 */
public interface ConfigChangedListener {
    void onStateChanged(JSONObject config, String access);
}
