/*
 * Stand-in for Fast Android Networking (not served here): only the members ApiClient calls. It
 * hands the HTTP work to OkHttp and delivers every callback on the main thread.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static void initialize(Context context) {
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
