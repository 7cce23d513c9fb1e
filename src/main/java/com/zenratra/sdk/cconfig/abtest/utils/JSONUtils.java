/*
 * Text helpers for log lines: formatJson indents an object by two spaces per level, and toLog
 * prints a map through String.valueOf, so a null map prints "null".
 */
package com.zenratra.sdk.cconfig.abtest.utils;

import java.util.Map;

import org.json.JSONObject;

public class JSONUtils {

  /** The JSON indented for the log; text that is not a JSON object comes back as it is. */
  public static String formatJson(String json) {
    try {
      return new JSONObject(json).toString(2);
    } catch (Exception e) {
      return json;
    }
  }

  /** A map for the log. */
  public static String toLog(Map<String, ?> map) {
    return String.valueOf(map);
  }
}
