/*
 * Sends a GET request for one URL off the main thread and logs when it fails. doInBackground
 * returns the response body as text, or null, and AsyncTask passes that value to onPostExecute on
 * the main thread, which only logs a null; a body that does arrive is not used further.
 */
package com.briravio.mmgs.library;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

//geting urls and executing them
public final class sendBeaconTrack extends AsyncTask<String, String, String> {

    public sendBeaconTrack() {
    }

    @Override
    protected String doInBackground(String... uri) {

        HttpClient httpclient = UsefulScript.getNewHttpClient();
        // Only the first argument is requested; any further URLs passed to execute are ignored.
        HttpGet request = new HttpGet(uri[0]);
        HttpResponse response;
        String responseString = null;
        try {
            response = httpclient.execute(request);
            HttpEntity httpEntity = response.getEntity();

            if (httpEntity != null) {
                responseString = EntityUtils.toString(httpEntity);
            }
            else {
                responseString = null;
            }
        } catch (Exception e) {

            // Any exception while executing the request or reading the body becomes the same null
            // result as a response without an entity.
            Log.d("mmgs.mmgs",e.toString());
            responseString = null;
        }

        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {

        // Null covers both a thrown exception and a missing entity, so both are logged as a
        // network error.
        if(result == null) {
            Log.d("mmgs.mmgs","network error");
        }

    }
}
