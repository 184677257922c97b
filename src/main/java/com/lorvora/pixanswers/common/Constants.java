/*
 * Base address and path pieces for web-service requests; ANSWERS_PATH takes a locale code
 * appended.
 */
package com.lorvora.pixanswers.common;

public class Constants {

    public static final String URL = "http://api.example/API/";
    public static final String SETTINGS_PATH = "settings.json";
    public static final String ANSWERS_PATH = "answers/?categoryKey=";
}
