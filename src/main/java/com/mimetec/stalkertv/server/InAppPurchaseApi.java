/*
 * Declares a Retrofit GET call for an activation code, sending purchase and device details as
 * query parameters; the caller executes or enqueues the returned Call.
 */
package com.mimetec.stalkertv.server;

import unnamed.ActivationCode;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface InAppPurchaseApi {
    @GET("api/v1/activation-codes?source=android")
    Call<ActivationCode> getActivationCode(
            @Query("meta_1") String email,
            @Query("meta_2") String locale,
            @Query("meta_3") String model,
            @Query("smac_data[app_version]") String appVersion,
            @Query("smac_data[android_version]") String androidVersion,
            @Query("packageName") String packageName,
            @Query("productId") String productId,
            @Query("token") String token
    );
}
