/*
 * Stand-in for Fast Android Networking's request (see AndroidNetworking): a form POST sent by
 * OkHttp. The body is read off the main thread; the listener is called on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final PostRequestBuilder builder;

    private ANRequest(PostRequestBuilder builder) {
        this.builder = builder;
    }

    public void getAsOkHttpResponse(final OkHttpResponseListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request.Builder request = new Request.Builder().post(builder.form.build());
        try {
            request.url(builder.url);
        } catch (IllegalArgumentException e) {
            final ANError error = new ANError(0, "requestError", e.getMessage());
            main.post(() -> listener.onError(error));
            return;
        }
        if (builder.userAgent != null) {
            request.header("User-Agent", builder.userAgent);
        }
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final ANError error = new ANError(0, "connectionError", e.getMessage());
                main.post(() -> listener.onError(error));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response raw = response) {
                    final byte[] bytes = raw.body().bytes();
                    if (!raw.isSuccessful()) {
                        final ANError error = new ANError(raw.code(), "responseFromServerError", new String(bytes));
                        main.post(() -> listener.onError(error));
                        return;
                    }
                    final Response buffered = raw.newBuilder().body(ResponseBody.create(bytes, raw.body().contentType())).build();
                    main.post(() -> listener.onResponse(buffered));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    public static class PostRequestBuilder {
        private final String url;
        private final FormBody.Builder form = new FormBody.Builder();
        private String userAgent;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            form.add(key, value);
            return this;
        }

        /**
         * The priority is ignored here, unlike Fast Android Networking, which stores it on the
         * request and uses it to order dispatch.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public PostRequestBuilder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
