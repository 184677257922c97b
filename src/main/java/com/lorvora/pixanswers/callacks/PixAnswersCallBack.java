/*
 * Handles the answers download: it can show a progress dialog while the request runs, turns the
 * response text, a JSON array, into a list of PixItem with Gson, and hands that list or a failure
 * to the listener. The library calls onStart first and onFinish last, so the dialog opened in one
 * is dismissed in the other.
 */
package com.lorvora.pixanswers.callacks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.lorvora.pixanswers.models.PixItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.List;

import lt.studentai.pixanswers.R;

import org.apache.http.Header;
import org.json.JSONObject;

public class PixAnswersCallBack extends JsonHttpResponseHandler {
    OnDownloadCompleteListener listener;
    Context context;
    Dialog dialog;
    /**
     * Read in both onStart and onFinish, so set it before the request starts.
     */
    private boolean needDialog = true;

    public PixAnswersCallBack(Context context) {
        this.context = context;
    }

    public void setDownloadListener(OnDownloadCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        if (needDialog) {
            dialog = new ProgressDialog(context);
            dialog.setTitle(R.string.progress_dialog_title);
            dialog.show();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List<PixItem> element type that erasure would
        // otherwise drop.
        Type listType = new TypeToken<List<PixItem>>() {
        }.getType();
        List<PixItem> data = gson.fromJson(response, listType);

        // The listener is used without a null check, so it must be set before the request is sent.
        listener.onDownloadComplete(data);
    }

    @Override
    public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
        listener.onError();
    }

    @Override
    public void onFinish() {
        if (needDialog) {
            dialog.dismiss();
        }
    }

    public void setNeedDialog(boolean needDialog) {
        this.needDialog = needDialog;
    }

    public boolean isNeedDialog() {
        return needDialog;
    }


    public interface OnDownloadCompleteListener {
        public void onDownloadComplete(List<PixItem> data);

        public void onError();
    }
}
