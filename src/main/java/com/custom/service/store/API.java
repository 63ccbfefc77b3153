/*
 * Retrofit GET of a full URL whose body is dropped as Void, leaving status and headers.
 */
package com.custom.service.store;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface API {

    @GET
    Single<Response<Void>> getBody(@Url String link);
}
