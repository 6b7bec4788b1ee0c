package com.example.zotaifinance.callback;

import java.io.IOException;

import okhttp3.Request;

/**
 * The answer to a request, delivered on the main thread: the reply's body, or the failure.
 */
public interface StringCallback {

    void onFailure(Request request, IOException e);

    void onResponse(String response);
}
