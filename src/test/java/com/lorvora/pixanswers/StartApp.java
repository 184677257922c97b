/*
 * Runs the app once as a user would, against ApiServer serving the stubs/server folder itself, and
 * waits up to ten seconds for the grid's pictures to be drawn. It then prints whether the language
 * dialog is open, the action bar flag's resource name, the grid's titles and any message, and
 * saves a drawing of the whole window to target/screen.png.
 */
package com.lorvora.pixanswers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvora.pixanswers.models.PixItem;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import lt.studentai.pixanswers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * Starts the app as its users do, on Robolectric, against the API stand-in in stubs/, and prints
 * what the screen shows. Not part of the test run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Serves the folder in place; nothing is written to it here.
        ApiServer server = new ApiServer(Paths.get("stubs/server"), 0);
        System.setProperty("api.url", server.url());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        long end = System.currentTimeMillis() + 10000;
        // The wait ends on timeout without failing, and the report then shows whatever the screen
        // holds.
        while (System.currentTimeMillis() < end && !(grid.getCount() > 0 && picturesShown(grid))) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Stays closed unless a showing dialog holds a grid, which only the language picker does.
        String languages = "closed";
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.gridView) != null) {
                languages = "open, " + ((GridView) dialog.findViewById(R.id.gridView)).getCount() + " flags";
            }
        }
        System.out.println("Language dialog: " + languages);
        ImageView flag = (ImageView) activity.getSupportActionBar().getCustomView().findViewById(R.id.imageView_language);
        // 0 when no flag is set; only a positive id is turned into a resource name.
        int flagId = flag.getDrawable() == null ? 0 : shadowOf(flag.getDrawable()).getCreatedFromResId();
        System.out.println("Action bar flag: " + (flagId > 0 ? activity.getResources().getResourceEntryName(flagId) : "none"));
        System.out.println("Grid: " + grid.getCount() + " pictures");
        for (int i = 0; i < grid.getCount(); i++) {
            System.out.println("  " + ((PixItem) grid.getItemAtPosition(i)).title);
        }
        TextView message = (TextView) activity.findViewById(R.id.textView_no_internet);
        // The message counts only when its view is VISIBLE.
        System.out.println("Message: " + (message.getVisibility() == View.VISIBLE ? message.getText() : "none"));

        View screen = activity.getWindow().getDecorView();
        // The qualifiers give a 360 by 640 dp screen at xhdpi, twice the base density, so the
        // bitmap is at most 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // target must already exist, as it does under a Maven build, or this throws.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved as target/screen.png");
        server.stop();
    }

    /**
     * True only when the grid has visible cells and each one's picture is a PicassoDrawable,
     * meaning Picasso has set it; the class is matched by its simple name.
     */
    private static boolean picturesShown(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView picture = (ImageView) grid.getChildAt(i).findViewById(R.id.imageView_picture);
            if (picture.getDrawable() == null || !picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")) {
                return false;
            }
        }
        // An empty grid counts as not shown, so the loop keeps waiting.
        return grid.getChildCount() > 0;
    }
}
