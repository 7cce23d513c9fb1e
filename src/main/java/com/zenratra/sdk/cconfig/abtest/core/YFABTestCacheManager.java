/*
 * Holds the experiments by id in a map that is replaced whole on every change, so readers without
 * the lock always see a complete set. loadExperimentsFromCache replaces the set from a reply and
 * merageExperimentAndLoadCache merges a reply in; both write the whole set back through save, and
 * loadExperimentsFromDiskCache reads that copy. IStoreManagerFactory.initStoreManager must run
 * first, because getStoreManager returns null before it.
 */
package com.zenratra.sdk.cconfig.abtest.core;

import android.text.TextUtils;

import com.zenratra.sdk.cconfig.abtest.entity.Experiment;
import com.zenratra.sdk.cconfig.abtest.store.IStoreManagerFactory;
import com.zenratra.sdk.cconfig.abtest.utils.ABLog;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The experiments in memory, keyed by experiment id, and their copy in the store, which the next
 * start loads before any reply. The JSON form is {"experiments":[experiment, ...]}.
 */
public class YFABTestCacheManager {
  private static final String TAG = "YFABTestCacheManager";
  private static final String KEY_EXPERIMENTS = "key_with_experiments";
  private static final YFABTestCacheManager INSTANCE = new YFABTestCacheManager();

  private volatile ConcurrentHashMap<String, Experiment> experiments = new ConcurrentHashMap<>();

  public static YFABTestCacheManager getInstance() {
    return INSTANCE;
  }

  public void loadExperimentsFromDiskCache() {
    experiments = parse(IStoreManagerFactory.getStoreManager().getString(KEY_EXPERIMENTS, ""));
    ABLog.d(TAG + " experiments from disk: " + experiments.keySet());
  }

  /** Replaces the experiments with those of the JSON and saves them. */
  public synchronized void loadExperimentsFromCache(String json) {
    experiments = parse(json);
    save();
  }

  /** Adds the experiments of the JSON to the cached ones, the new winning by id; saves them. */
  public synchronized ConcurrentHashMap<String, Experiment> merageExperimentAndLoadCache(String json) {
    // Copying first and assigning last keeps readers on the old map until the merge is complete.
    // Example: cached {A, B} and a reply with {B', C} give {A, B', C}.
    ConcurrentHashMap<String, Experiment> merged = new ConcurrentHashMap<>(experiments);
    merged.putAll(parse(json));
    experiments = merged;
    save();
    return merged;
  }

  /** The raw JSON value of the variable in any cached experiment, or null. */
  @SuppressWarnings("unchecked")
  public <T> T getExperimentValue(String key, T defaultValue) {
    // The map's iteration order is not fixed, so when two experiments define the same variable
    // either value may come back. The cast is unchecked, so a wrong T fails only where the caller
    // uses the value.
    for (Experiment experiment : experiments.values()) {
      if (experiment.variables.has(key)) {
        return (T) experiment.variables.opt(key);
      }
    }
    return null;
  }

  /** The value at "experimentId/variable" as text, or "" where the path has no value. */
  public String getExperimentValue(String path) {
    int slash = path.indexOf('/');
    // Only the first slash splits the path: "e1/color" reads variable "color" of experiment "e1",
    // "e1/a/b" reads variable "a/b", and a path without a slash gives "".
    Experiment experiment = slash < 0 ? null : experiments.get(path.substring(0, slash));
    return experiment == null ? "" : experiment.variables.optString(path.substring(slash + 1));
  }

  private void save() {
    try {
      JSONArray array = new JSONArray();
      for (Experiment experiment : experiments.values()) {
        array.put(experiment.toJson());
      }
      IStoreManagerFactory.getStoreManager()
          .putString(KEY_EXPERIMENTS, new JSONObject().put("experiments", array).toString());
    } catch (Exception e) {
      ABLog.e(TAG + " experiments not saved: " + e.getMessage());
    }
  }

  private static ConcurrentHashMap<String, Experiment> parse(String json) {
    ConcurrentHashMap<String, Experiment> result = new ConcurrentHashMap<>();
    if (TextUtils.isEmpty(json)) {
      return result;
    }
    try {
      JSONArray array = new JSONObject(json).optJSONArray("experiments");
      for (int i = 0; array != null && i < array.length(); i++) {
        Experiment experiment = Experiment.fromJson(array.getJSONObject(i));
        // An experiment without experiment_id gets "" as its id from optString, so all such
        // experiments collapse into one. A bad element ends the loop and keeps the experiments
        // read before it.
        result.put(experiment.experimentId, experiment);
      }
    } catch (Exception e) {
      ABLog.e(TAG + " experiments not read: " + e.getMessage());
    }
    return result;
  }
}
