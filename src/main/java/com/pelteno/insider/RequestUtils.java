package com.pelteno.insider;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.pelteno.insider.config.DebuggingTags;
import com.pelteno.insider.config.RequestType;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs each network call on a fixed pool of five threads. Up to five requests are in flight at
 * once, and calls made from different methods can finish in any order.
 */
public class RequestUtils {
    private ExecutorService mExecutorService;
    private Context mApplicationContext;

    /**
     * Keeps this context for as long as queued tasks may still run.
     */
    RequestUtils(Context context) {
        mApplicationContext = context;
        mExecutorService = Executors.newFixedThreadPool(5);
    }

    /**
     * This method is used to collect data from Insider service and load it to layer.
     *
     * @param productID      product ID of the layer.
     * @param recommendation Recommendation object.
     */
    public void getRecommendationData(final String productID, final Recommendation recommendation) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String recommendationUrl = StaticUtils.getStringById(mApplicationContext, "insider_rec_engine");
                    // The resource string is a format template filled with the product ID first
                    // and the partner name second. Swapping their order in the template breaks the
                    // URL.
                    String format = String.format(recommendationUrl, productID, Config.partnerName);
                    String recommendationData = StaticUtils.startRequest(format, new JSONObject(), mApplicationContext, false, RequestType.RECOMMENDATION);
                    // The response must be a JSON array. Otherwise the exception is logged and the
                    // callback is never called.
                    JSONArray recommendedData = new JSONArray(recommendationData);
                    // Called on a pool thread, not the main thread.
                    recommendation.loadRecommendationData(recommendedData);
                    String putLogLines = "productID: " + productID + "recommendationData: " + recommendationData;
                    Insider.Instance.putLog(DebuggingTags.getRecommendationData.name(), putLogLines, false);
                } catch (Exception e) {
                    Insider.Instance.putLog(e);
                }
            }
        });
    }

    /**
     * This method posts the session stop data and, if present, the exception data.
     *
     * @param payloadData   this param is used for the data of the post.
     * @param errorDataPost this param is used for the errors.
     */
    public void postStopData(final JSONObject payloadData, final JSONObject errorDataPost) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The stop payload is sent first. If this request throws, the error log below
                    // is not sent either.
                    StaticUtils.startRequest(StaticUtils.getSessionUrl(mApplicationContext, "insider_custom_endpoint", "insider_session_custom_stop", "insider_session_stop"), payloadData, mApplicationContext, true, RequestType.STOP);
                    // An empty error object, as getExceptionPayload returns when nothing was
                    // recorded, means there is nothing to report.
                    if (errorDataPost.length() == 0) {
                        return;
                    }
                    StaticUtils.startRequest(StaticUtils.getStringById(mApplicationContext, "insider_error_log"), errorDataPost, mApplicationContext, false, RequestType.EXCEPTION);
                } catch (Exception e) {
                    Insider.Instance.putLog(e);
                }
            }
        });
    }

    /**
     * This method is used to post the gdpr consent data.
     *
     * @param payloadData json payload object.
     */
    public void postGDPRData(final JSONObject payloadData) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StaticUtils.startRequest(StaticUtils.getSessionUrl(mApplicationContext, "insider_custom_endpoint", "insider_custom_gdpr_consent_set", "insider_gdpr_consent_set"), payloadData, mApplicationContext, true, RequestType.GDPR_SET);
                } catch (Exception e) {
                    Insider.Instance.putLog(e);
                }
            }
        });
    }

    /**
     * This method is used to post the device token.
     *
     * @param payloadData json payload object.
     */
    public void postDeviceToken(final JSONObject payloadData) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StaticUtils.startRequest(StaticUtils.getSessionUrl(mApplicationContext, "insider_custom_endpoint", "insider_custom_device_token", "insider_device_token"), payloadData, mApplicationContext, false, RequestType.DEVICE_TOKEN);
                } catch (Exception e) {
                    Insider.Instance.putLog(e);
                }
            }
        });
    }

    /**
     * This method is used to get the advertising ID of the device and set it to user attributes.
     */
    public void getAdvertisingID() {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without Play Services there is no advertising ID, so no attribute is set.
                    if (!StaticUtils.checkPlayServices(mApplicationContext))
                        return;

                    // This is a blocking call that must run off the main thread, which is why it
                    // is queued on the pool. If Play Services is missing, unusable or unreachable,
                    // the call fails silently; other failures are logged.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mApplicationContext);
                    if (adInfo == null)
                        return;

                    String idfa = adInfo.getId();
                    if (idfa == null)
                        return;


                    final HashMap<String, Object> res = new HashMap<>();
                    res.put("idfa", idfa);
                    Insider.Instance.setUserAttributes(res);
                } catch (IOException ignored) {
                } catch (GooglePlayServicesNotAvailableException ignored) {
                } catch (GooglePlayServicesRepairableException ignored) {
                } catch (Exception e) {
                    Insider.Instance.putLog(e);
                }
            }
        });
    }

    /**
     * This is the interface for collecting recommendation data and load them to the layer.
     */
    public interface Recommendation {
        /**
         * Used to load data to layer
         *
         * @param data json array object
         */
        void loadRecommendationData(JSONArray data);
    }
}
