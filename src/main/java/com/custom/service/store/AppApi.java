/*
 * Builds one Retrofit client whose generated API is kept in a static field, and offers a single
 * call that requests a link on a background thread and hands the Response or the error to a
 * callback on the Android main thread. The constructor is what assigns api, so getInstance must
 * run before checkIfAppIsAvailable.
 */
package com.custom.service.store;

import com.garvalix.enigma.EnigmaUtils;
import com.custom.service.RetrofitItemAction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class AppApi {

    /**
     * Static, but assigned only in the private constructor, so it stays null until the first
     * getInstance call creates the instance.
     */
    private static API api;

    private AppApi() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(EnigmaUtils.enigmatization(new byte[]{}))
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        api = retrofit.create(API.class);
    }

    private static volatile AppApi instance = null;

    /**
     * The method is synchronized and also re-checks inside a block locked on API.class, so at most
     * one AppApi is ever built.
     */
    public static synchronized AppApi getInstance() {
        if(instance == null) {
            synchronized (API.class) {
                if(instance == null) {
                    instance = new AppApi();
                }
            }
        }
        return instance;
    }

    /**
     * The request runs on the io scheduler and both callbacks run on the main thread. The returned
     * Disposable lets the caller cancel it. The body type is Void, so the caller can read only the
     * status and headers.
     */
    public Disposable checkIfAppIsAvailable(String link, RetrofitItemAction<Response<Void>> action) {
        return api.getBody(link)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action::onSuccess, action::onFailure);
    }
}
