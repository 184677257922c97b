package com.lorvora.pixanswers.webservice;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvora.pixanswers.common.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's GET requests. The base address is Constants.URL, unless the system property
 * "api.url" names another one.
 */
public class WebServiceClient {
    private static WebServiceClient instance;
    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * AsyncHttpResponseHandler reaches its callbacks through a WeakReference only, so the last
     * handler of each kind is kept here, until the next request of its kind, for its answer to reach it.
     */
    private Map<Class<?>, AsyncHttpResponseHandler> handlers = new HashMap<Class<?>, AsyncHttpResponseHandler>();

    public static WebServiceClient getInstance() {
        if (instance == null) {
            instance = new WebServiceClient();
        }
        return instance;
    }

    public void invokeMethod(AsyncHttpResponseHandler handler, String path) {
        handlers.put(handler.getClass(), handler);
        client.get(System.getProperty("api.url", Constants.URL) + path, handler);
    }
}
