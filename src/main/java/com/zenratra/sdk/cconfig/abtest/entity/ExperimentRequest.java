/*
 * Builds the JSON body of an experiments request from a variables map, a user identifier and a
 * settings object, all held as given at construction.
 */
package com.zenratra.sdk.cconfig.abtest.entity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of an experiments request: the given variables, the user and the A/B settings of the
 * imprint, each left out when null.
 */
public class ExperimentRequest {
  private final Map<String, String> variables;
  private final String userIdentifier;
  private final JSONObject allSetting;

  public ExperimentRequest(Map<String, String> variables, String userIdentifier, JSONObject allSetting) {
    this.variables = variables;
    this.userIdentifier = userIdentifier;
    this.allSetting = allSetting;
  }

  public JSONObject createRequestBody() {
    JSONObject body = new JSONObject();
    try {
      if (variables != null) {
        body.put("variables", new JSONObject(variables));
      }
      // org.json removes a key that is put with a null value, which is how a null user or setting
      // is left out of the body.
      body.put("user_identifier", userIdentifier);
      body.put("setting", allSetting);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return body;
  }
}
