package com.lorvora.pixanswers.models;

/**
 * The ad settings that the server sends in settings.json.
 */
public class Setting {
    public boolean showInterstitialAds;
    public int interstitialAdsFrequency;
}
