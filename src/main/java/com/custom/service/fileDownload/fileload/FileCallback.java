/*
 * Retrofit callback that saves a downloaded body to destFileDir/destFileName on a computation
 * thread and reports back on the main thread. During that time it forwards each FileLoadEvent from
 * the default RxBus to progress(). Progress listening starts in the constructor. unsubscribe stops
 * both the progress and save subscriptions after success or failure. A subclass that overrides
 * onSuccess must call super, or the bus subscription stays open.
 */
package com.custom.service.fileDownload.fileload;

import android.util.Log;

import com.garvalix.enigma.EnigmaUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class FileCallback implements Callback<ResponseBody> {

    private final CompositeDisposable rxSubscriptions = new CompositeDisposable();
    /**
     * Kept apart from rxSubscriptions so that the save job can be disposed by unsubscribe.
     */
    private final CompositeDisposable saveFileSubscriptions = new CompositeDisposable();
    private final String destFileDir;
    private final String destFileName;

    public void onSuccess(File file) {
        unsubscribe();
    }

    public abstract void progress(long progress, long total);

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
        // No filtering is applied, so this callback receives every FileLoadEvent posted on the
        // default bus while it is subscribed.
        subscribeLoadProgress();
    }

    @Override
    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {


        Disposable subscribe = Observable.fromCallable(() -> {
            if (response != null) {
                saveFile(response);
            }
            return true;
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> {
                            onSuccess(new File(destFileDir, destFileName));

                        }
                        , throwable -> {
                            // Disposing first means no progress call arrives after the failure is
                            // reported.
                            unsubscribe();
                            onFailure(call, throwable);
                            Log.e(EnigmaUtils.enigmatization(new byte[]{}), throwable.toString());
                        });

        saveFileSubscriptions.add(subscribe);

    }

    private void saveFile(Response<ResponseBody> response) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        try {
            ResponseBody body = response.body();
            // Retrofit gives a null body for unsuccessful responses, so a 404 becomes an
            // IOException reading "HTTP 404" and goes to the error handler.
            if (body == null) {
                throw new IOException("HTTP " + response.code());
            }
            is = body.byteStream();
            File dir = new File(destFileDir);
            if (!dir.exists()) {
                // The result of mkdirs is not checked. If the folder cannot be made, the
                // FileOutputStream constructor throws and the failure path runs.
                dir.mkdirs();
            }
            File file = new File(dir, destFileName);
            // An existing file with this name is truncated and overwritten.
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing lets fromCallable emit the error, so the throwable branch reports the
            // failure.
            throw e;
        } finally {
            // Close errors are ignored so they cannot replace an exception already thrown from the
            // try block.
            try {
                if (is != null)
                    is.close();

            } catch (IOException e) {
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }
    }

    private void subscribeLoadProgress() {
        Disposable subscribe = RxBus.getDefault()
                .toObservable(FileLoadEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileLoadEvent -> progress(fileLoadEvent.getProgress(), fileLoadEvent.getTotal()));
        rxSubscriptions.add(subscribe);
    }

    private void unsubscribe() {
        // A disposed CompositeDisposable disposes anything added to it later, so one instance
        // cannot serve a second download.
        if (!rxSubscriptions.isDisposed()) {
            rxSubscriptions.dispose();
        }
        if (!saveFileSubscriptions.isDisposed()) {
            saveFileSubscriptions.dispose();
        }
    }
}
