package com.lorvora.pixanswers.models;

/**
 * One answer: its picture's address and its title. Gson fills both from the answers JSON.
 */
public class PixItem {
    public String url;
    public String title;
}
