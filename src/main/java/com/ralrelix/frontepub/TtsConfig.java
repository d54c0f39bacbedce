package com.ralrelix.frontepub;

/**
 * Holds text-to-speech settings. The rate and selected voice come from the constructor, and voices
 * starts as a fixed three-name array. TtsInitListener overwrites the selected voice and the voices
 * array when it finds matching engine voices.
 */
public class TtsConfig {
    private boolean autoDetect = false;
    /**
     * Passed unchanged to TextToSpeech.setSpeechRate, where 1.0 is normal speed.
     */
    private float rate;
    private String selectedVoice;
    /**
     * getVoices returns this same array, so a caller that edits an element changes the config
     * itself.
     */
    private String[] voices = new String[]{"voice1", "voice2", "voice3"};

    public TtsConfig(String selectedVoice, float rate) {
        this.selectedVoice = selectedVoice;
        this.rate = rate;
    }

    public float getRate() {
        return this.rate;
    }

    public String getSelectedVoice() {
        return this.selectedVoice;
    }

    public String[] getVoices() {
        return this.voices;
    }

    public boolean isAutoDetect() {
        return this.autoDetect;
    }

    public void setAutoDetect(boolean autoDetect) {
        this.autoDetect = autoDetect;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setSelectedVoice(String selectedVoice) {
        this.selectedVoice = selectedVoice;
    }

    public void setVoices(String[] voices) {
        this.voices = voices;
    }
}
