/*
 * Downloads files with Retrofit and posts byte progress to RxBus while each body is read. The
 * single FileApi uses the root of the URL from the first getInstance call as its base, and later
 * URLs are passed whole to download. A network interceptor wraps every response body in
 * ProgressBody, so progress events are sent as the callback's code reads the body. Callbacks run
 * on the Android main thread through the callback executor. The latest call is kept statically so
 * cancelLoading can stop it.
 */
package com.custom.service.fileDownload.fileload;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class FileApi {

    interface FileService {
        @GET
        Call<ResponseBody> download(@Url String url);
    }

    private static volatile FileApi instance = null;
    private static Call<ResponseBody> loadingCall;
    private final FileService fileService;

    private FileApi(String url) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(chain -> {
                    okhttp3.Response response = chain.proceed(chain.request());
                    return response.newBuilder().body(new ProgressBody(response.body())).build();
                })
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HttpUrl.get(url).resolve("/"))
                .client(client)
                .callbackExecutor(command -> AndroidSchedulers.mainThread().scheduleDirect(command))
                .build();
        fileService = retrofit.create(FileService.class);
    }

    public static synchronized FileApi getInstance(String url) {
        // Once the instance exists, later url arguments are ignored.
        if (instance == null) {
            instance = new FileApi(url);
        }
        return instance;
    }

    /** GETs the full url; the body is read (and its progress posted as FileLoadEvents) before the callback gets it. */
    public void downloadFile(String url, FileCallback callback) {
        Call<ResponseBody> call = fileService.download(url);
        // Only the last started call is kept, so after a second download begins, cancelLoading
        // stops just that newer one.
        loadingCall = call;
        call.enqueue(callback);
    }

    /** Cancels the download under way: its callback's onFailure runs. */
    public static void cancelLoading() {
        if (loadingCall != null) {
            loadingCall.cancel();
        }
    }

    private static class ProgressBody extends ResponseBody {

        private final ResponseBody body;
        private final BufferedSource source;

        ProgressBody(ResponseBody body) {
            this.body = body;
            this.source = Okio.buffer(new ForwardingSource(body.source()) {
                // Running total for this body. For example, reads of 8192 and then 4000 bytes post
                // events with progress 8192 and then 12192.
                private long read = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long count = super.read(sink, byteCount);
                    // A count of -1 marks the end of the stream and is not added, so the last
                    // event's progress equals the bytes read. The total is -1 when the length is
                    // unknown.
                    if (count != -1) {
                        read += count;
                        RxBus.getDefault().post(new FileLoadEvent(read, contentLength()));
                    }
                    return count;
                }
            });
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            return source;
        }
    }
}
