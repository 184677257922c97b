/*
 * Handles the settings download: the response text, a single JSON object, is turned into a Setting
 * with Gson and passed to the listener, and a failure calls its onError. No dialog is shown, so
 * onStart keeps the library default and onFinish does nothing.
 */
package com.lorvora.pixanswers.callacks;

import android.content.Context;

import com.lorvora.pixanswers.models.Setting;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONObject;

public class SettingsCallBack extends JsonHttpResponseHandler {
    OnSettingsDownloadCompleteListener listener;
    Context context;
    private boolean needDialog = true;

    public SettingsCallBack(Context context) {
        this.context = context;
    }

    public void setDownloadListener(OnSettingsDownloadCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        Gson gson = new Gson();
        Type settingType = new TypeToken<Setting>() {
        }.getType();
        Setting data = gson.fromJson(response, settingType);

        // The listener is used without a null check, so it must be set before the request is sent.
        listener.onDownloadComplete(data);
    }

    @Override
    public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
        listener.onError();
    }

    @Override
    public void onFinish() {
    }

    public void setNeedDialog(boolean needDialog) {
        this.needDialog = needDialog;
    }

    public boolean isNeedDialog() {
        return needDialog;
    }


    public interface OnSettingsDownloadCompleteListener {
        public void onDownloadComplete(Setting data);

        public void onError();
    }
}
