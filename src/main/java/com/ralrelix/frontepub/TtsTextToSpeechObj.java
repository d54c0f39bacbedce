package com.ralrelix.frontepub;

/**
 * A speech request of the JS reader (text, voice, rate), and the activity's current voice and rate.
 */
public class TtsTextToSpeechObj {
    private String text;
    private String voice;
    private float curRate;

    public TtsTextToSpeechObj(String voice, float curRate) {
        this.voice = voice;
        this.curRate = curRate;
    }

    public float getCurRate() {
        return this.curRate;
    }

    public String getText() {
        return this.text;
    }

    public String getVoice() {
        return this.voice;
    }

    public void setCurRate(float curRate) {
        this.curRate = curRate;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }
}
