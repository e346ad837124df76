/*
 * Wraps the app's private LocalDB SharedPreferences file with typed getters and setters for a
 * fixed set of string keys, plus generic access by key. Each getter returns an empty string when
 * its key is absent, except getByKey with a fallback. Each write uses apply, which updates memory
 * at once and saves to disk in the background. The alias methods at the end only forward to these
 * accessors, so several names share one key; setServer, setBaseUrl and setUrl all write Url.
 */
package com.pridevio.worldone.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

public class LocalPreferences {
    private SharedPreferences prefs;

    public LocalPreferences(Context context) {
        prefs = context.getSharedPreferences("LocalDB", Context.MODE_PRIVATE);

    }

    private String emptyValue = "";

    public void setExamDate(String value) {
        prefs.edit().putString("ExamDate", value).apply();
    }
    /**
     * Throws NullPointerException for a null key. put calls this and requireValue before writing;
     * the named setters skip these checks.
     */
    public void requireKey(String key){
        Objects.requireNonNull(key);
    }
    public void requireValue(String value) {
        Objects.requireNonNull(value);
    }
    /**
     * Removes every key in LocalDB, including Url, FCM and isExam, in a single apply.
     */
    public void clear2() {
        prefs.edit().clear().apply();
    }
    public String getAudio() {
        return prefs.getString("Audio", "");
    }
    public String getExamDate() {
        return prefs.getString("ExamDate", "");
    }
    public String getFcm() {
        return prefs.getString("FCM", "");
    }
    public String getIsExam() {
        return prefs.getString("isExam", "");
    }
    public String getMode() {
        return prefs.getString("Mode", "");
    }
    public String getPackage() {
        return prefs.getString("package", "");
    }
    public String getByKey(String key) {
        return prefs.getString(key,"");
    }
    /**
     * Returns fallback, which may itself be null, when the key is absent.
     */
    public String getByKey(String key, String fallback) {
        return prefs.getString(key, fallback);
    }
    public String getUrl() {
        return prefs.getString("Url", "");
    }

    public void setIsExam(String value) {
        prefs.edit().putString("isExam", value).apply();
    }
    public void put(String key, String value) {
        requireKey(key);
        requireValue(value);
        prefs.edit().putString(key, value).apply();
    }
    public void setAudio(String value) {
        prefs.edit().putString("Audio", value).apply();
    }
    public void setFcm(String value) {
        prefs.edit().putString("FCM", value).apply();
    }
    public void setMode(String value) {
        prefs.edit().putString("Mode", value).apply();
    }
    public void setPackage(String value) {
        prefs.edit().putString("package", value).apply();
    }
    public void setUrl(String value) {
        prefs.edit().putString("Url", value).apply();
    }
    public String getBaseUrl() { return getUrl(); }
    public void setBaseUrl(String value) { setUrl(value); }
    public void setServer(String value) { setUrl(value); }
    public String getGcmId() { return getFcm(); }
    public void setGcmId(String value) { setFcm(value); }
    /**
     * The server flag and debug getters and setters all read or write the same Mode key.
     */
    public String getServerFlag() { return getMode(); }
    public void setServerFlag(String value) { setMode(value); }
    public String getDebugMode() { return getMode(); }
    public void setDebugFlag(String value) { setMode(value); }
    public void setDebugEnabled(String value) { setMode(value); }
    public void setAppPackage(String value) { setPackage(value); }
    public void setPackageName(String value) { setPackage(value); }
    public String getValue(String key) { return getByKey(key); }
    public void putValue(String key, String value) { put(key, value); }
    public String getVoiceMessageUrl() { return getAudio(); }
    public void clearSession() { clear2(); }
    public void setFlag(String value) { setIsExam(value); }
}
