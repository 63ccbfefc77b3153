/*
 * Fetches the config JSON as a Config through Retrofit and RxJava. getInstance keeps one client
 * and replaces it whenever a different base URL is asked for. fetchConfig subscribes on the IO
 * scheduler, delivers the Config or the error to the action on the main thread, and adds the
 * subscription to the caller's CompositeDisposable, so disposing that stops delivery.
 */
package com.custom.service.config;

import com.custom.model.Config;
import com.custom.service.RetrofitItemAction;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class RetrofitClient {

    interface ConfigApi {
        @GET
        Single<Config> getConfig(@Url String url);
    }

    private final String baseUrl;
    private ConfigApi api;
    private RuntimeException refusedBaseUrl;

    private RetrofitClient(String baseUrl) {
        this.baseUrl = baseUrl;
        // Retrofit's baseUrl throws IllegalArgumentException for a malformed URL or one not ending
        // in "/". Catching it here keeps getInstance from throwing; api then stays null and
        // fetchConfig emits the kept exception as a Single error.
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(new OkHttpClient.Builder().build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            api = retrofit.create(ConfigApi.class);
        } catch (RuntimeException e) {
            // reported to each fetchConfig's onFailure
            refusedBaseUrl = e;
        }
    }

    private static volatile RetrofitClient instance = null;

    public static synchronized RetrofitClient getInstance(String baseUrl) {
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new RetrofitClient(baseUrl);
        }
        return instance;
    }

    public void fetchConfig(String url, CompositeDisposable compositeDisposable, RetrofitItemAction<Config> action) {
        Single<Config> config = api == null ? Single.error(refusedBaseUrl) : api.getConfig(url);
        compositeDisposable.add(config
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action::onSuccess, action::onFailure));
    }
}
