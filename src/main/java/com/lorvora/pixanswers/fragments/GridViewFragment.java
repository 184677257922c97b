/*
 * Shows a three-column grid of pictures downloaded for the chosen language, with a language picker
 * and a title-length filter in the action bar, pull-to-refresh, a banner ad and a detail dialog
 * for each tapped picture. The full download lives in list and the filtered subset in filterList;
 * whether filterLayout is visible decides which of the two the grid is bound to and which one tap
 * positions index. The chosen language, the tap count and the server-sent ad settings are kept in
 * the "locale" preferences file. Downloads report back through the listener methods, which refill
 * the lists, show the error text and end the refresh indicator.
 */
package com.lorvora.pixanswers.fragments;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvora.pixanswers.adapters.ImageAdapter;
import com.lorvora.pixanswers.adapters.LanguageAdapter;
import com.lorvora.pixanswers.callacks.PixAnswersCallBack;
import com.lorvora.pixanswers.callacks.SettingsCallBack;
import com.lorvora.pixanswers.common.Constants;
import com.lorvora.pixanswers.common.Utils;
import com.lorvora.pixanswers.models.LanguageItem;
import com.lorvora.pixanswers.models.PixItem;
import com.lorvora.pixanswers.models.Setting;
import com.lorvora.pixanswers.webservice.WebServiceClient;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import lt.studentai.pixanswers.R;

import net.simonvt.numberpicker.NumberPicker;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class GridViewFragment extends Fragment implements PixAnswersCallBack.OnDownloadCompleteListener, AdapterView.OnItemClickListener, OnRefreshListener, View.OnClickListener, SettingsCallBack.OnSettingsDownloadCompleteListener {
    private static final String adsId = "ca-app-pub-0000000000000000/0000000000";
    private static final String adsFullScreen = "ca-app-pub-0000000000000000/1111111111";
    GridView gridView;
    ImageAdapter adapter;
    /**
     * Created in initGridView and afterwards only cleared and refilled in place, so adapters built
     * over it see each change.
     */
    ArrayList<PixItem> list;
    /**
     * Items of list whose title length equals filterLength; the grid shows this list while
     * filterLayout is visible.
     */
    ArrayList<PixItem> filterList = new ArrayList<PixItem>();
    PullToRefreshLayout mPullToRefreshLayout;
    TextView error;
    AdView adView;
    TextView textView_amount;
    private View filterLayout;
    private ImageView flag;
    /**
     * Interstitial settings mirrored from preferences by loadSettings; clicksCount grows with
     * detail taps only while showFullScreenAds is true.
     */
    private boolean showFullScreenAds = true;
    private int clicksCount;
    private int maxClicksCount = 3;
    private int tempPosition = -1;
    /**
     * Last length chosen in the filter dialog, kept so that a later download can be filtered
     * again.
     */
    private int filterLength;
    /**
     * One detail-image loader for the whole app, built on the first tap.
     */
    private static Picasso picasso;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        filterLayout = rootView.findViewById(R.id.filter_layout);
        textView_amount = (TextView) rootView.findViewById(R.id.textView_amount);
        filterLayout.setOnClickListener(this);
        rootView.findViewById(R.id.imageButton_close).setOnClickListener(this);
        error = (TextView) rootView.findViewById(R.id.textView_no_internet);
        error.setVisibility(View.GONE);
        // The tap count is persisted, so it carries over from earlier sessions.
        clicksCount = getClicksCount();

        // Call order matters: error must be found before downloadData hides it, and initGridView
        // creates list and gridView, which downloadData clears and rebinds. initFilter runs last
        // and may open the language picker, which starts a second download once a language is
        // chosen.
        loadSettings();
        initAdsLayout(rootView);
        initPullToRefresh(rootView);
        initGridView(rootView);
        downloadData(true);
        initFilter(inflater);

        return rootView;
    }

    private void refreshList() {
        // A fresh adapter over the full list is needed because the current one may be bound to
        // filterList.
        filterList.clear();
        adapter = new ImageAdapter(getActivity(), list, columnWidth());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @SuppressLint("InflateParams")
    private void initFilter(final LayoutInflater inflater) {
        final View listLayout = inflater.inflate(R.layout.filter_layout, null);

        listLayout.findViewById(R.id.button_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = Utils.createDialog(getActivity(), Gravity.CENTER, R.style.Theme_CustomDialog_AnimZoom, R.layout.filtras_layout, WindowManager.LayoutParams.WRAP_CONTENT);
                LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.layout);

                // Lengths from 2 to 20 can be picked; the picker is inserted as the layout's
                // second child.
                final NumberPicker picker = new NumberPicker(getActivity());
                picker.setMinValue(2);
                picker.setMaxValue(20);
                layout.addView(picker, 1);

                dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Making the filter bar visible marks the grid as filtered:
                        // onDownloadComplete and showDialog check it to choose between list and
                        // filterList.
                        filterLayout.setVisibility(View.VISIBLE);
                        textView_amount.setText(String.format(getActivity().getString(R.string.text_amount_letters), picker.getValue()));
                        startFilter(picker.getValue());

                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });

        flag = (ImageView) listLayout.findViewById(R.id.imageView_language);
        flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLanguagePickerDialog();
            }
        });

        // 0 is the default when no flag was ever stored, so the first launch opens the language
        // picker at once.
        if (getFlagResource() == 0) {
            showLanguagePickerDialog();
        } else {
            flag.setImageResource(getFlagResource());
        }

        // The filter button and the flag become the action bar's custom view; the host must be an
        // ActionBarActivity for this cast.
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(listLayout);
    }

    private int getFlagResource() {
        SharedPreferences pref = getActivity().getSharedPreferences("locale", Context.MODE_PRIVATE);
        return pref.getInt("localeImageId", 0);
    }

    /**
     * "NaN" is returned when no language was stored; downloadData then asks for "lt".
     */
    private String getFlagLocale() {
        SharedPreferences pref = getActivity().getSharedPreferences("locale", Context.MODE_PRIVATE);
        return pref.getString("language", "NaN");
    }

    /**
     * Flag and language are written together, so getFlagResource and getFlagLocale stay in step.
     */
    private void putFlag(int resourceId, String locale) {
        SharedPreferences pref = getActivity().getSharedPreferences("locale", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("localeImageId", resourceId);
        editor.putString("language", locale);
        editor.apply();
    }

    private void putSettings(boolean showFullScreenAds, int adsFrequency) {
        SharedPreferences pref = getActivity().getSharedPreferences("locale", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("showInterstitialAds", showFullScreenAds);
        editor.putInt("interstitialAdsFrequency", adsFrequency);
        editor.apply();
    }

    private void putCount(int count) {
        SharedPreferences pref = getActivity().getSharedPreferences("locale", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("clicksCount", count);
        editor.apply();
    }

    private int getClicksCount() {
        SharedPreferences pref = getActivity().getSharedPreferences("locale", Context.MODE_PRIVATE);
        return pref.getInt("clicksCount", 0);
    }

    private void loadSettings() {
        SharedPreferences pref = getActivity().getSharedPreferences("locale", Context.MODE_PRIVATE);
        // These defaults apply until the first settings download is saved: frequency 3 and
        // interstitials on.
        maxClicksCount = pref.getInt("interstitialAdsFrequency", 3);
        showFullScreenAds = pref.getBoolean("showInterstitialAds", true);
    }

    @SuppressLint("InflateParams")
    private void showLanguagePickerDialog() {
        final Dialog dialog = Utils.createDialog(getActivity(), Gravity.CENTER, R.style.Theme_CustomDialog_AnimZoom, R.layout.language_layout, WindowManager.LayoutParams.WRAP_CONTENT);

        // This gridView and list are locals that shadow the fields; the click handler below
        // indexes the language list, not the pictures.
        GridView gridView = (GridView) dialog.findViewById(R.id.gridView);
        final ArrayList<LanguageItem> list = new ArrayList<LanguageItem>();
        // Seventeen languages in display order; each pairs the code later used in the answers
        // request with its flag drawable.
        list.add(new LanguageItem("cz", R.drawable.cz));
        list.add(new LanguageItem("gr", R.drawable.gr));
        list.add(new LanguageItem("de", R.drawable.de));
        list.add(new LanguageItem("dk", R.drawable.dk));
        list.add(new LanguageItem("ee", R.drawable.ee));
        list.add(new LanguageItem("en", R.drawable.en));
        list.add(new LanguageItem("es", R.drawable.es));
        list.add(new LanguageItem("fi", R.drawable.fi));
        list.add(new LanguageItem("fr", R.drawable.fr));
        list.add(new LanguageItem("it", R.drawable.it));
        list.add(new LanguageItem("lt", R.drawable.lt));
        list.add(new LanguageItem("lv", R.drawable.lv));
        list.add(new LanguageItem("nl", R.drawable.nl));
        list.add(new LanguageItem("no", R.drawable.no));
        list.add(new LanguageItem("pl", R.drawable.pl));
        list.add(new LanguageItem("ru", R.drawable.ru));
        list.add(new LanguageItem("se", R.drawable.se));


        LanguageAdapter adapter = new LanguageAdapter(getActivity(), list, columnWidth());

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                flag.setImageResource(list.get(position).resId);
                putFlag(list.get(position).resId, list.get(position).locale);
                // Hiding the filter bar lets the new download show unfiltered; downloadData(true)
                // also rebinds the grid to the full list.
                filterLayout.setVisibility(View.GONE);
                downloadData(true);

                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Keeps the items whose title is exactly length characters long, e.g. 5 keeps "apple". The filter
     * runs on the list as it is now.
     */
    private void startFilter(int length) {
        filterLength = length;
        filterList.clear();
        for (PixItem item : list) {
            if (item.title.length() == length) {
                filterList.add(item);
            }

        }
        // The grid is rebound to filterList, so tap positions now index it.
        adapter = new ImageAdapter(getActivity(), filterList, columnWidth());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // An empty result shows the empty-list text over the empty grid.
        if (filterList.size() == 0) {
            error.setVisibility(View.VISIBLE);
            error.setText(getActivity().getString(R.string.empty_list));
        } else {
            error.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Settings are fetched on every resume, and the stored tap count is reread.
        downloadSettings();
        clicksCount = getClicksCount();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void initAdsLayout(View rootView) {
        // The banner is created in code and added to the ads_layout frame; the emulator is
        // registered as a test device for its ad requests.
        adView = new AdView(getActivity());
        adView.setAdUnitId(adsId);
        adView.setAdSize(AdSize.BANNER);

        FrameLayout layout = (FrameLayout) rootView.findViewById(R.id.ads_layout);
        layout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        adView.loadAd(adRequest);

    }

    private void downloadSettings() {
        // The reply arrives in onDownloadComplete(Setting) or, on failure, in onError.
        SettingsCallBack settingsCallBack = new SettingsCallBack(getActivity());
        settingsCallBack.setDownloadListener(this);
        WebServiceClient.getInstance().invokeMethod(settingsCallBack, Constants.SETTINGS_PATH);
    }

    private void downloadData(boolean withDialog) {
        // withDialog true (first load, language change) empties both lists and rebinds the full
        // list, so the grid is blank under the progress dialog; false (pull-to-refresh) keeps the
        // current grid until new data arrives.
        error.setVisibility(View.GONE);
        if (withDialog) {
            list.clear();
            filterList.clear();
            refreshList();
        }
        PixAnswersCallBack pixAnswers = new PixAnswersCallBack(getActivity());
        pixAnswers.setDownloadListener(this);
        pixAnswers.setNeedDialog(withDialog);

        String locale = getFlagLocale();

        // With "de" stored the path is ANSWERS_PATH followed by de; with no language stored it
        // ends in lt.
        WebServiceClient.getInstance().invokeMethod(pixAnswers, Constants.ANSWERS_PATH + (locale.equals("NaN") ? "lt" : locale));

    }

    private void initGridView(View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        list = new ArrayList<PixItem>();
        adapter = new ImageAdapter(getActivity(), list, columnWidth());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    // Width of one of three grid columns, minus the image padding on both sides
    private float columnWidth() {
        // Example: a 1080-pixel screen with an 8-pixel padding gives 1080 / 3 - 8 * 2 = 344.
        return Utils.getScreenWidth(getActivity()) / 3.0F - getActivity().getResources().getDimension(R.dimen.imagePadding) * 2;
    }

    private void initPullToRefresh(View rootView) {
        // Now find the PullToRefreshLayout to setup
        mPullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);

        // Now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(getActivity())
                // Mark All Children as pullable
                .allChildrenArePullable()
                        // Set the OnRefreshListener
                .options(Options.create()
                        .refreshOnUp(true)
                        .build())
                .listener(this)
                        // Finally commit the setup to our PullToRefreshLayout
                .setup(mPullToRefreshLayout);
    }

    @Override
    public void onDownloadComplete(List<PixItem> data) {

        // An empty download leaves the current list untouched and only shows the empty-list text.
        if (data.size() > 0) {
            error.setVisibility(View.GONE);
            list.clear();
            // Refilling list in place keeps the adapter built over it valid.
            list.addAll(data);
            // While the filter bar is visible the grid shows filterList, so it is filtered again.
            if (filterLayout.getVisibility() == View.VISIBLE) {
                startFilter(filterLength);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            error.setVisibility(View.VISIBLE);
            error.setText(getActivity().getString(R.string.empty_list));
        }

        // Notify PullToRefreshLayout that the refresh has finished
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshComplete();
        }

    }

    @Override
    public void onDownloadComplete(Setting data) {

        Log.v("pixanswers", data.interstitialAdsFrequency + " settings " + data.showInterstitialAds);
        // Saving and then reloading keeps the fields equal to the stored values, which a later
        // onCreateView also reads.
        putSettings(data.showInterstitialAds, data.interstitialAdsFrequency);
        loadSettings();

    }

    @Override
    public void onError() {
        // Notify PullToRefreshLayout that the refresh has finished
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshComplete();
        }
        error.setVisibility(View.VISIBLE);
        error.setText(getActivity().getString(R.string.connection_error));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (showFullScreenAds) {
            // The count is saved at once, so it survives a restart.
            clicksCount++;
            putCount(clicksCount);
        }
        showDialog(position);
    }

    @SuppressLint("InflateParams")
    private void showDialog(int position) {
        tempPosition = -1;
        // The dialog is built before the item lookup; with an empty list the method returns and
        // the dialog is never shown.
        final Dialog dialog = Utils.createDialog(getActivity(), Gravity.CENTER, R.style.Theme_CustomDialog_AnimZoom, R.layout.dialog_detail_image, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        PixItem item;

        // Positions come from whichever adapter is bound, so the list is chosen by the same
        // filter-bar test that chose the adapter.
        if (filterLayout.getVisibility() == View.VISIBLE) {
            if (filterList.size() == 0) {
                return;
            }
            item = filterList.get(position);
        } else {
            if (list.size() == 0) {
                return;
            }
            item = list.get(position);
        }

        dialog.findViewById(R.id.banner_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://banner.example/?utm_source=PixAnswers&utm_medium=AndroidBanner&utm_campaign=Product"));
                startActivity(browserIntent);
            }
        });

        ImageView image = (ImageView) dialog.findViewById(R.id.imageView_picture_detail);
        // The detail picture is a square half the screen width, e.g. 540 by 540 on a 1080-pixel
        // screen.
        image.setLayoutParams(new LinearLayout.LayoutParams(Utils.getScreenWidth(getActivity()) / 2, Utils.getScreenWidth(getActivity()) / 2));

        // Same cache sizing as ImageAdapter, but a separate static loader, so detail images and
        // grid cells each keep their own memory cache.
        if (picasso == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                int memClass = ((ActivityManager) getActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getLargeMemoryClass();
                int cacheSize = 1024 * 1024 * memClass / 4;
                picasso = new Picasso.Builder(getActivity()).memoryCache(new LruCache(cacheSize)).build();
            } else {
                picasso = Picasso.with(getActivity());
            }
        }
        picasso.load(item.url).into(image);
        TextView answer = (TextView) dialog.findViewById(R.id.textView_answer);
        answer.setText(item.title);
        dialog.show();

    }

    @Override
    public void onRefreshStarted(View view) {
        // No progress dialog here: the pull-to-refresh bar shows progress, and the grid keeps its
        // items until the reply arrives.
        downloadData(false);
    }

    @Override
    public void onClick(View view) {
        // Serves both the filter bar and its close button: either one drops the filter and shows
        // the full list again.
        filterLayout.setVisibility(View.GONE);
        refreshList();
    }


}
