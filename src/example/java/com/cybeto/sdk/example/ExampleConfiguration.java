package com.cybeto.sdk.example;

import com.cybeto.sdk.common.AbstractConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller's configuration: the common settings, and the JSON they came from.
 */
public class ExampleConfiguration extends AbstractConfiguration {

    /**
     * The same object that was passed in, not a copy. Edits to it through toJson change this
     * configuration's JSON.
     */
    private final JSONObject json;

    public ExampleConfiguration(JSONObject json, long fetchTimestamp) throws JSONException {
        super(json, fetchTimestamp);
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }
}
