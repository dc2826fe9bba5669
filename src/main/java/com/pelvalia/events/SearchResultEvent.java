package com.pelvalia.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of an API request: an error code (0 for success) with its message, and the content
 * that subclasses read. Codes -1 (no connection) and -2 (no readable answer) come from the client.
 */
public class SearchResultEvent {

    private int errorCode;
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isSuccessful() {
        return errorCode == 0;
    }

    /**
     * Reads "errorCode" and "errorString", and the content when the code is 0.
     */
    public void read(JSONObject json) throws JSONException {
        errorCode = json.optInt("errorCode");
        errorMessage = json.optString("errorString", null);
        if (errorCode == 0) {
            readContent(json);
        }
    }

    protected void readContent(JSONObject json) throws JSONException {
    }

    public void fail(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
