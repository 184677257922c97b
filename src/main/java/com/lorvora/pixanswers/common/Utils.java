package com.lorvora.pixanswers.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class Utils {

    /**
     * A dialog with the given theme and layout, full width, at the given gravity and height.
     */
    public static Dialog createDialog(Context context, int gravity, int themeResId, int layoutResId, int height) {
        Dialog dialog = new Dialog(context, themeResId);
        dialog.setContentView(layoutResId);
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
        return dialog;
    }

    /**
     * The screen's width in pixels.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
