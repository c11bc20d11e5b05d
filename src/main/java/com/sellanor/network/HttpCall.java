/*
 * Posts XML bodies with one shared OkHttp client and reports the outcome through an HttpCallback.
 * It checks connectivity first; when offline it calls the callback at once, on the caller's
 * thread, and sends nothing. Otherwise the call is enqueued, and OkHttp's background callbacks are
 * forwarded to the main thread through a Handler, so onSuccess and onFailure can touch views.
 */
package com.sellanor.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sellanor.global.Global;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;

/**
 * Posts SOAP bodies with OkHttp off the UI thread and hands the outcome to an HttpCallback on the
 * main thread.
 */
public class HttpCall {
    /**
     * Every request body is sent as UTF-8 XML.
     */
    private static final MediaType XML = MediaType.parse("text/xml; charset=utf-8");
    /**
     * One static client serves every call, so all requests share its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Offline, onNoActiveInternet is called at once and nothing is sent. A network error or an
     * HTTP error status goes to onFailure; otherwise the reply body goes to onSuccess.
     */
    public static void getHttpResponse(String url, Context context, String body, final HttpCallback callback)
            throws JSONException {
        // The request is built before the connectivity check so onNoActiveInternet can be given
        // it.
        final Request request = new Request.Builder().url(url).post(RequestBody.create(XML, body)).build();
        if (!Global.isConnected(context)) {
            callback.onNoActiveInternet(request);
            return;
        }
        // A Handler on the main looper; posting through it moves every callback delivery off
        // OkHttp's worker thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Any non-2xx reply is treated as a failure: the body is closed to release the
                // connection, and the same onFailure path posts it to the main thread. For
                // example, a 500 reply reaches the callback as IOException "HTTP 500".
                if (!response.isSuccessful()) {
                    response.body().close();
                    onFailure(request, new IOException("HTTP " + response.code()));
                    return;
                }
                // The body is read fully here on the background thread; string() consumes and
                // closes it.
                final String string = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onSuccess(string);
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * onSuccess and onFailure run on the main thread; onNoActiveInternet runs on whatever thread
     * called getHttpResponse.
     */
    public interface HttpCallback {
        void onSuccess(String response) throws IOException, JSONException;

        void onFailure(Request request, IOException e);

        void onNoActiveInternet(Request request);
    }
}
