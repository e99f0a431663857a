/*
 * Sends a proof request in the background and hands the parsed JSON reply to a caller-supplied
 * Proof callback on the main thread. The base in-app payload is combined with the given JSON and
 * posted to the URL from StaticUtils.getSessionUrl. Errors in either step are logged through
 * Insider.Instance, not thrown.
 */
package com.pelteno.insider.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.pelteno.insider.Insider;
import com.pelteno.insider.StaticUtils;
import com.pelteno.insider.config.RequestType;

import org.json.JSONObject;

public class ProofUtils {

    public static void fetchProof(final Activity activity, final JSONObject inappJson, final Proof proof) {
        AsyncTask<Void, Void, String> request = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                //Checking if custom endpoint available
                String sessionUrl = StaticUtils.getSessionUrl(activity, "insider_custom_endpoint",
                        "insider_custom_proof_view", "insider_proof_view");

                try {
                    JSONObject bodyJson = StaticUtils.setPayloadForGetInApp(activity, false);
                    StaticUtils.mergeJson(bodyJson,inappJson);
                    return StaticUtils.startRequest(sessionUrl, bodyJson, activity, false, RequestType.PROOF);
                } catch (Exception e) {
                    Insider.Instance.putLog(e);
                }
                // On any failure, null reaches onPostExecute, and validateJson's result decides
                // whether the callback runs.
                return null;
            }

            @Override
            protected void onPostExecute(String s) {

                try {
                    JSONObject responseJson = StaticUtils.validateJson(s);
                    // An invalid or missing response means the callback is never invoked, so
                    // callers get no failure signal.
                    if (responseJson==null){
                        return;
                    }
                    proof.loadJsonProof(responseJson);
                } catch (Exception e) {
                    Insider.Instance.putLog(e);
                }
            }
        };
        // AsyncTask.execute must be called from the main thread.
        request.execute();
    }

    public interface Proof{
        /**
         * Runs on the main thread, only with a response that validated to non-null JSON.
         */
        void loadJsonProof(JSONObject proof);
    }
}
