/*
 * Base Retrofit result handler that only logs: the response text on success and a fixed message on
 * failure. Subclasses override these methods and call super to keep the logging.
 */
package com.custom.service;

import android.util.Log;

import com.garvalix.enigma.EnigmaUtils;

public class RetrofitItemAction<T> {

    private static final String TAG = RetrofitItemAction.class.getName();

    public void onSuccess(T response) {
        logResponse(response);
    }

    public void onFailure(Throwable error) {
        Log.e(TAG, EnigmaUtils.enigmatization(new byte[]{}));
    }

    private void logResponse(T response) {
        if (response != null) {
            Log.e(TAG, EnigmaUtils.enigmatization(new byte[]{}) + response.toString());
        }
    }

}
