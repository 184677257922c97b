package com.lorvora.pixanswers.models;

/**
 * A language in the picker: its code for the answers request and its flag drawable.
 */
public class LanguageItem {
    public String locale;
    public int resId;

    public LanguageItem(String locale, int resId) {
        this.locale = locale;
        this.resId = resId;
    }
}
