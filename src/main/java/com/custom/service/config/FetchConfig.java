/*
 * Fetches a Config from a download link through RetrofitClient and passes the result to a
 * FetchConfigAction. The isRequested flag links the request to a connectivity watcher started in
 * the constructor. A failure caused by an IOException sets the flag, and the next connected signal
 * repeats the request. safelyDispose stops both the watcher and the request disposables.
 */
package com.custom.service.config;

import com.garvalix.enigma.EnigmaUtils;
import com.custom.model.Config;
import com.custom.service.RetrofitItemAction;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class FetchConfig {

    private CompositeDisposable compositeDisposable;
    private Disposable internetDisposable;
    /**
     * Set only after an IOException failure and cleared on success, so connectivity changes retry
     * a request only after a network failure.
     */
    private Boolean isRequested = false;
    private String downloadLink;

    public interface FetchConfigAction {
        void onSuccess(Config config);

        void onFailed();
    }

    public FetchConfig(String downloadLink, FetchConfigAction fetchConfigAction) {
        this.downloadLink = downloadLink;
        compositeDisposable = new CompositeDisposable();
        // The watcher runs from construction until safelyDispose. Each connected emission retries
        // only when isRequested is set.
        internetDisposable = ReactiveNetwork.observeInternetConnectivity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isConnected -> {
                    if (isConnected) {
                        if (isRequested)
                            requestData(fetchConfigAction);
                    }
                });
    }


    public void requestData(FetchConfigAction fetchConfigAction) {
        String baseUrl;
        try {
            URL url = new URL(downloadLink);
            baseUrl = url.getProtocol() + EnigmaUtils.enigmatization(new byte[]{}) + url.getHost();

        } catch (MalformedURLException e) {
            // A malformed link ends the call without invoking either callback, and isRequested is
            // unchanged.
            return;
        }

        RetrofitClient retrofitClient = RetrofitClient.getInstance(baseUrl);

        retrofitClient.fetchConfig(downloadLink, compositeDisposable, new RetrofitItemAction<Config>() {
            @Override
            public void onSuccess(Config response) {
                super.onSuccess(response);
                fetchConfigAction.onSuccess(response);
                isRequested = false;
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                fetchConfigAction.onFailed();
                // Only I/O errors arm the retry; other errors, such as a body that fails to parse,
                // are reported once and not retried.
                if (error instanceof IOException) {
                    isRequested = true;
                }
            }
        });
    }

    public void safelyDispose() {
        safelyDispose(internetDisposable, compositeDisposable);
    }

    /**
     * Null entries and already disposed ones are skipped, so calling this again is harmless.
     */
    private void safelyDispose(Disposable... disposables) {
        for (Disposable subscription : disposables) {
            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
            }
        }
    }
}
