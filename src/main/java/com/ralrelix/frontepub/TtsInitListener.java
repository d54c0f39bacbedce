/*
 * Runs when the TextToSpeech engine finishes starting. On success it sets Chinese or US English
 * from the book's language property and applies the configured rate. It then collects up to two
 * local voices per accepted locale into the activity's voiceMap and registers TtsProgressListener.
 * Whether or not setup succeeded, it next picks the voice whose key sorts first and attaches
 * ttsConfig to preLoadState. Then it serializes that state to preLoadJson, installs a web view
 * client, and schedules ReaderLoadTask one second later.
 */
package com.ralrelix.frontepub;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import tw.edu.fenveza.reader.RalrelixFrontEpubActivity;
import app.search.SearchWebViewClient;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final FrontEpubBaseActivity host;

    public TtsInitListener(RalrelixFrontEpubActivity ralrelixFrontEpubActivity) {
        this.host = ralrelixFrontEpubActivity;
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int status) {
        FrontEpubBaseActivity frontEpubBaseActivity = this.host;
        Set<Voice> voices;
        // Status 0 is TextToSpeech.SUCCESS. On failure the engine setup is skipped, but the reader
        // still goes on to load below.
        if (status == 0) {
            String language = (String) frontEpubBaseActivity.asset.getOpf().renditionProperties.get("language");
            // Each counter starts at 1 and stops accepting after 2, so a locale contributes at
            // most two voices, with keys ending in 1 and 2.
            int usCount = 1;
            // A missing language counts as Chinese. Otherwise any value containing "zh" after
            // lowercasing, such as "zh-TW", picks Chinese, and a value like "en" picks Locale.US.
            boolean isChinese = language != null ? language.toLowerCase().contains("zh") : true;
            TextToSpeech textToSpeech = frontEpubBaseActivity.tts;
            Locale locale = Locale.CHINESE;
            if (!isChinese) {
                locale = Locale.US;
            }
            textToSpeech.setLanguage(locale);
            frontEpubBaseActivity.tts.setSpeechRate(frontEpubBaseActivity.ttsConfig.getRate());
            voices = frontEpubBaseActivity.tts.getVoices();
            // getVoices may return null, and then the map gets no new entries.
            if (voices != null) {
                // Keeps at most two local voices per matching locale
                int twCount = 1;
                int hkCount = 1;
                for (Voice voice : voices) {
                    if (isChinese) {
                        if (voice.getLocale().getCountry().equalsIgnoreCase("tw") && voice.getLocale().getLanguage().equalsIgnoreCase("zh") && voice.getName().contains("-local") && twCount <= 2) {
                            // The key joins the locale's display language and the counter. The
                            // second local zh-TW voice found therefore gets the key ending in 2.
                            frontEpubBaseActivity.voiceMap.put(voice.getLocale().getDisplayLanguage() + twCount, voice);
                            twCount++;
                        }
                        // Hong Kong voices are accepted only when the language code is yue, not
                        // zh, and they use their own counter, separate from the Taiwan one.
                        if (voice.getLocale().getCountry().equalsIgnoreCase("hk") && voice.getLocale().getLanguage().equalsIgnoreCase("yue") && voice.getName().contains("-local") && hkCount <= 2) {
                            frontEpubBaseActivity.voiceMap.put(voice.getLocale().getDisplayLanguage() + hkCount, voice);
                            hkCount++;
                        }
                    } else if (voice.getLocale().getCountry().equalsIgnoreCase("us") && voice.getLocale().getLanguage().equalsIgnoreCase("en") && voice.getName().contains("-local") && usCount <= 2) {
                        frontEpubBaseActivity.voiceMap.put(voice.getLocale().getDisplayLanguage() + usCount, voice);
                        usCount++;
                    }
                }
            }
            // The progress listener is registered only after a successful start.
            frontEpubBaseActivity.tts.setOnUtteranceProgressListener(new TtsProgressListener(this));
        }
        // If no voice was collected, the config keeps its earlier selected voice and voices array.
        if (frontEpubBaseActivity.voiceMap.size() > 0) {
            ArrayList arrayList = new ArrayList();
            Iterator it = frontEpubBaseActivity.voiceMap.entrySet().iterator();
            while (it.hasNext()) {
                arrayList.add((String) ((Map.Entry) it.next()).getKey());
            }
            // Sorting makes the choice independent of HashSet order. For keys ending 2 and 1 in
            // the same language, the one ending 1 comes first and becomes the active voice.
            Collections.sort(arrayList);
            frontEpubBaseActivity.tts.setVoice((Voice) frontEpubBaseActivity.voiceMap.get(arrayList.get(0)));
            frontEpubBaseActivity.ttsConfig.setSelectedVoice((String) arrayList.get(0));
            // The sorted key list replaces the config's voices, so the page sees names that can be
            // looked up in voiceMap.
            frontEpubBaseActivity.ttsConfig.setVoices((String[]) arrayList.toArray(new String[0]));
        }
        com.google.gson.Gson serializer = new com.google.gson.Gson();
        PreLoadState preLoadState = frontEpubBaseActivity.preLoadState;
        // The config must be attached before toJson runs; otherwise the JSON would lack the voices
        // chosen above.
        preLoadState.setTtsConfig(frontEpubBaseActivity.ttsConfig);
        frontEpubBaseActivity.preLoadJson = serializer.toJson(preLoadState);
        frontEpubBaseActivity.webView.setWebViewClient(new SearchWebViewClient(frontEpubBaseActivity, 4));
        // The reader load is posted to the activity's handler with a 1000 ms delay, not run right
        // away.
        frontEpubBaseActivity.handler.postDelayed(new ReaderLoadTask(frontEpubBaseActivity, 0), 1000L);
    }
}
