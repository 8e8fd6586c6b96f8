package com.elvovan.maab.retrofitservices;

import com.elvovan.maab.model.DeviceCheckResponse;
import com.elvovan.maab.model.RefreshTokenRequest;
import com.elvovan.maab.model.ShipmentDataReceived;
import com.elvovan.maab.model.VerifyDeviceRequest;
import com.elvovan.maab.model.shipment.FetchShipmentPlan;
import com.google.gson.JsonObject;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Portal endpoints. Paths are relative to the client's base URL (see ApiClient): device services
 * under "<portal>/services/", shipment, log and webhook endpoints under the portal root.
 */
public interface RetrofitApiInterface {

    // ---- Device services: ApiClient.getClient() / getClient(token, false) ----

    @FormUrlEncoded
    @POST("otp/send")
    Call<JsonObject> sendOtp(@Field("mobile_number") String phone);

    @FormUrlEncoded
    @POST("otp/verify")
    Call<JsonObject> verifyOtp(@Field("otp") String otp, @Field("mobile_number") String phone);

    @GET("device/check")
    Call<DeviceCheckResponse> checkDevice(@Query("mobile_number") String phone);

    /** Reply holds "access_token". */
    @POST("device/register")
    Call<JsonObject> registerDevice(@Body RegisterRequest request);

    @POST("device/fcm/verify")
    Call<DeviceCheckResponse> verifyFCM(@Body VerifyDeviceRequest request);

    /** Sent with the device's access token. */
    @POST("device/fcm/refresh")
    Call<DeviceCheckResponse> refreshFCMToken(@Body VerifyDeviceRequest request);

    // ---- Shipment: ApiClient.getClient(token, true) ----

    /** Reply holds "payload", the shipment as a JSON string. */
    @POST("shipment/fetch")
    Call<JsonObject> fetchShipment(@Body FetchShipmentPlan plan);

    /** The shipment is the one the bearer token belongs to. */
    @POST("shipment/start")
    Call<JsonObject> shipmentStart();

    @POST("shipment/token/refresh")
    Call<ShipmentDataReceived> refreshToken(@Body RefreshTokenRequest request);

    // ---- Log ingestion: ApiClient.getO2Client() (same path as RetrofitApiInterfaceKotlin) ----

    @POST("mobile_app_maab/_json")
    Call<JsonObject> pushLogData(@Body RequestBody body);

    // ---- Alert webhook: ApiClient.getWebhookClient() ----

    @POST("webhook/dds-alert")
    Call<JsonObject> pushDDSAlert(@Body JsonObject alert);
}
