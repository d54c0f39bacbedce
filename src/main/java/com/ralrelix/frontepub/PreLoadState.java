/*
 * Holds the reader's startup state as a mutable bean. TtsInitListener attaches the TTS config to
 * it and serializes it with Gson into the activity's preLoadJson. Gson reads fields by reflection,
 * so every field becomes a JSON key under its own name, including fields that have only a setter.
 * Renaming a field therefore changes what the reader page receives, and by Gson's default, fields
 * left null are left out of the JSON.
 */
package com.ralrelix.frontepub;

import font.FontEntry;

import java.util.List;

public class PreLoadState {
    /**
     * Kept as a raw string, so Gson writes it as one escaped JSON string, not as a nested object.
     */
    private String cloudSyncConfig;
    /**
     * This field has a setter but no getter. Its value reaches consumers only through the
     * serialized JSON.
     */
    private boolean enableChineseConverter;
    private boolean enableFlowReading;
    private boolean enableOrientation;
    private boolean enablePageRecord;
    private boolean enablePseudoDomParser;
    private boolean enableRestTimer;
    private boolean enableSystemSettings;
    /**
     * Has a setter only, so its value is read only from the JSON.
     */
    private boolean enableTTS;
    private boolean enableVolumeToTurnPage;
    private FrontEnv env;
    private List<FontEntry> fontFaces;
    private List<FontEntry> fontFallbacks;
    /**
     * Stays 0 if setFontSize is never called, because Java zeroes int fields. Like every boolean
     * here, it is written to the JSON even when unset, since primitives are never null.
     */
    private int fontSize;
    /**
     * This setter-only string is omitted from the JSON while it is null.
     */
    private String pageRecord;
    /**
     * Has no getter, so a list set here is seen only in serialized form. The list is stored by
     * reference, so later changes to the caller's list show up at serialization time.
     */
    private List<Pagination> paginations;
    private FrontLastReadingProgress readingProgress;
    /**
     * A string, like cloudSyncConfig, so any structured settings inside arrive as quoted text that
     * the consumer must parse again.
     */
    private String settings;
    private boolean shouldPreload;
    /**
     * TtsInitListener sets this just before serializing, so the JSON carries the current rate,
     * selected voice and voice names.
     */
    private TtsConfig ttsConfig;
    private Turner turner;
    /**
     * Separate from enableVolumeToTurnPage. Both are serialized under their own keys, and setting
     * one leaves the other unchanged.
     */
    private boolean volumeToTurnPage;

    public String getCloudSyncConfig() {
        return this.cloudSyncConfig;
    }

    public FrontEnv getEnv() {
        return this.env;
    }

    public List<FontEntry> getFontFaces() {
        return this.fontFaces;
    }

    public List<FontEntry> getFontFallbacks() {
        return this.fontFallbacks;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public FrontLastReadingProgress getReadingProgress() {
        return this.readingProgress;
    }

    public String getSettings() {
        return this.settings;
    }

    public Turner getTurner() {
        return this.turner;
    }

    public boolean isEnableFlowReading() {
        return this.enableFlowReading;
    }

    public boolean isEnableOrientation() {
        return this.enableOrientation;
    }

    public boolean isEnablePageRecord() {
        return this.enablePageRecord;
    }

    public boolean isEnablePseudoDomParser() {
        return this.enablePseudoDomParser;
    }

    public boolean isEnableRestTimer() {
        return this.enableRestTimer;
    }

    public boolean isEnableSystemSettings() {
        return this.enableSystemSettings;
    }

    public boolean isEnableVolumeToTurnPage() {
        return this.enableVolumeToTurnPage;
    }

    public boolean isShouldPreload() {
        return this.shouldPreload;
    }

    public boolean isVolumeToTurnPage() {
        return this.volumeToTurnPage;
    }

    public void setCloudSyncConfig(String cloudSyncConfig) {
        this.cloudSyncConfig = cloudSyncConfig;
    }

    public void setEnableChineseConverter(boolean enableChineseConverter) {
        this.enableChineseConverter = enableChineseConverter;
    }

    public void setEnableFlowReading(boolean enableFlowReading) {
        this.enableFlowReading = enableFlowReading;
    }

    public void setEnableOrientation(boolean enableOrientation) {
        this.enableOrientation = enableOrientation;
    }

    public void setEnablePageRecord(boolean enablePageRecord) {
        this.enablePageRecord = enablePageRecord;
    }

    public void setEnablePseudoDomParser(boolean enablePseudoDomParser) {
        this.enablePseudoDomParser = enablePseudoDomParser;
    }

    public void setEnableRestTimer(boolean enableRestTimer) {
        this.enableRestTimer = enableRestTimer;
    }

    public void setEnableSystemSettings(boolean enableSystemSettings) {
        this.enableSystemSettings = enableSystemSettings;
    }

    public void setEnableTTS(boolean enableTTS) {
        this.enableTTS = enableTTS;
    }

    public void setEnableVolumeToTurnPage(boolean enableVolumeToTurnPage) {
        this.enableVolumeToTurnPage = enableVolumeToTurnPage;
    }

    public void setEnv(FrontEnv frontEnv) {
        this.env = frontEnv;
    }

    public void setFontFaces(List<FontEntry> list) {
        this.fontFaces = list;
    }

    public void setFontFallbacks(List<FontEntry> list) {
        this.fontFallbacks = list;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setPageRecord(String pageRecord) {
        this.pageRecord = pageRecord;
    }

    public void setPaginations(List<Pagination> list) {
        this.paginations = list;
    }

    public void setReadingProgress(FrontLastReadingProgress frontLastReadingProgress) {
        this.readingProgress = frontLastReadingProgress;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public void setShouldPreload(boolean shouldPreload) {
        this.shouldPreload = shouldPreload;
    }

    public void setTtsConfig(TtsConfig ttsConfig) {
        this.ttsConfig = ttsConfig;
    }

    public void setTurner(Turner turner) {
        this.turner = turner;
    }

    public void setVolumeToTurnPage(boolean volumeToTurnPage) {
        this.volumeToTurnPage = volumeToTurnPage;
    }
}
