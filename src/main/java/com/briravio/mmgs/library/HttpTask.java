/*
 * Fetches one JSON object on a background thread and reports the result to a handler on the UI
 * thread. The endpoint is the first argument passed to execute, and setTaskHandler must be called
 * before the task finishes.
 */
package com.briravio.mmgs.library;

import android.os.AsyncTask;

import com.briravio.mmgs.revamp.utility.RestConnector;

import org.json.JSONObject;

public class HttpTask extends AsyncTask<String, Void, JSONObject> {
    private HttpTaskHandler taskHandler;

    public interface HttpTaskHandler {
        void taskSuccessful(JSONObject json);

        void taskFailed();
    }

    public void setTaskHandler(HttpTaskHandler taskHandler) {
        this.taskHandler = taskHandler;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            RestConnector connector = new RestConnector();
            connector.setEndpoint(params[0]);
            // Every failure is caught and turned into null, including a network error, unparsable
            // text or a missing argument. onPostExecute then reports that null as taskFailed.
            return new JSONObject(connector.get(""));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (json != null) {
            taskHandler.taskSuccessful(json);
        } else {
            taskHandler.taskFailed();
        }
    }
}
