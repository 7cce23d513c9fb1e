/*
 * Plain data for one experiment, converted to and from its JSON form with experiment_id, group and
 * variables; the cache manager stores and reads lists of these.
 */
package com.zenratra.sdk.cconfig.abtest.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One experiment that the user takes part in: its id, the group the user is in and the variables
 * that group gets.
 */
public class Experiment {
  public String experimentId;
  public String group;
  public JSONObject variables;

  public static Experiment fromJson(JSONObject json) {
    Experiment experiment = new Experiment();
    // Missing fields become "" through optString.
    experiment.experimentId = json.optString("experiment_id");
    experiment.group = json.optString("group");
    experiment.variables = json.optJSONObject("variables");
    if (experiment.variables == null) {
      // An absent or non-object variables field becomes an empty object, so callers can use has
      // and opt without a null check.
      experiment.variables = new JSONObject();
    }
    return experiment;
  }

  public JSONObject toJson() throws JSONException {
    return new JSONObject()
        .put("experiment_id", experimentId)
        .put("group", group)
        .put("variables", variables);
  }

  @Override
  public String toString() {
    try {
      return toJson().toString();
    } catch (JSONException e) {
      return experimentId;
    }
  }
}
