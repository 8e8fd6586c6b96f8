package com.elvovan.maab.retrofitservices;

import android.os.Handler;
import android.os.Looper;

import com.elvovan.maab.TheApplication;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients, all on the portal URL from the settings (read on every call, so a
 * server change takes effect at once): the device services under "<portal>/services/", and the
 * shipment, log-ingest and webhook endpoints under the portal root.
 */
public class ApiClient {

    /** Device services, no token. */
    public static Retrofit getClient() {
        return build(getServicesUrl(), "");
    }

    /**
     * A non-empty token is sent as "Authorization: Bearer <token>". isShipmentApi selects the
     * shipment endpoints (portal root) instead of the device services.
     */
    public static Retrofit getClient(String token, boolean isShipmentApi) {
        return build(isShipmentApi ? getPortalRoot() : getServicesUrl(), token);
    }

    /** Log ingestion (pushLogData). */
    public static Retrofit getO2Client() {
        return build(getPortalRoot(), "");
    }

    /** Shipment alert webhook (pushDDSAlert). */
    public static Retrofit getWebhookClient() {
        return build(getPortalRoot(), "");
    }

    /**
     * The portal URL is stored with or without a "/services/" suffix (MaabSettings.isStaging
     * strips it the same way); the root is the URL without it, ending in "/".
     */
    private static String getPortalRoot() {
        String url = TheApplication.getSettings().getPortalUrl().replace("/services/", "");
        return url.endsWith("/") ? url : url + "/";
    }

    private static String getServicesUrl() {
        return getPortalRoot() + "services/";
    }

    private static Retrofit build(String baseUrl, String token) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        if (!token.isEmpty()) {
            httpClient.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("Authorization", "Bearer " + token)
                    .build()));
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch the UI: run them on the main thread, as Retrofit does on a device.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
