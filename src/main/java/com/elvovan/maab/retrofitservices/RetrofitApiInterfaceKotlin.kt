/*
 * Declares a suspending Retrofit POST that sends a caller-built request body and returns the raw
 * HTTP response for the caller to check.
 */
package com.elvovan.maab.retrofitservices

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface RetrofitApiInterfaceKotlin {

    @POST("mobile_app_maab/_json")
    suspend fun pushLogData(@Body requestBody: RequestBody): Response<ResponseBody>

}
