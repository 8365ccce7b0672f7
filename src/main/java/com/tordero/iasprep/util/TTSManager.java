/*
 * Wraps one Android TextToSpeech engine kept in static fields, so every caller of getInstance
 * shares the same engine and its state. speak requests music-stream audio focus, creates the
 * engine if none exists, applies pitch, rate and locale from SharedPreferenceManager, and appends
 * the text to the engine queue. Text the engine rejects with ERROR before onInit sets
 * isInitialized goes into pendingTexts, and speakPending replays it once initialization succeeds.
 * shutdown releases the engine and resets that state, so the next speak or initializeTTS builds a
 * fresh engine.
 */
package com.tordero.iasprep.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.tordero.iasprep.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TTSManager {

    private static TextToSpeech textToSpeech;
    private static TTSManager ttsManagerInstance;
    private static String utteranceId;
    private static boolean isInitialized;
    private static final List<String> pendingTexts = new ArrayList<>();
    public static final int TEXTBREAKLIMIT = 3500;

    /**
     * Focus changes are ignored; requestAudioFocus in speak needs some listener to register the
     * request.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = focusChange -> { };

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static TTSManager getInstance() {
        if (ttsManagerInstance == null) {
            ttsManagerInstance = new TTSManager();
        }
        return ttsManagerInstance;
    }

    private TTSManager() {
    }

    /**
     * Does nothing if an engine already exists; setup finishes later in onInit, so speak calls
     * made before then reach an engine that is not yet initialized.
     */
    public void initializeTTS(final Context context) {
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (textToSpeech != null && status != TextToSpeech.ERROR) {
                        textToSpeech.setLanguage(Locale.ENGLISH);
                        // hashCode here is the anonymous listener's, so the silence and every
                        // later API 21+ utterance share this ID.
                        utteranceId = hashCode() + "";
                        // Queue a short silence before the first spoken text
                        textToSpeech.playSilentUtterance(7000, TextToSpeech.QUEUE_ADD, utteranceId);
                        // These preference values replace the English locale set just above.
                        textToSpeech.setPitch(SharedPreferenceManager.getInstance(context).getPitch());
                        textToSpeech.setSpeechRate(SharedPreferenceManager.getInstance(context).getSpeechRate());
                        textToSpeech.setLanguage(SharedPreferenceManager.getInstance(context).getLocale());
                        isInitialized = true;
                        speakPending(context);
                    } else {
                        ((BaseActivity) context).showToast(true, "Error while Initializing Text to Speech. Please contact Customer care.");
                    }
                }
            });
        }
    }

    public void setListener(UtteranceProgressListener utteranceProgressListener) {
        if (textToSpeech != null) {
            textToSpeech.setOnUtteranceProgressListener(utteranceProgressListener);
        }
    }

    /**
     * If audio focus is not granted, the text is dropped without queuing.
     */
    public void speak(final Context context, String strData) {

        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int result = mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (textToSpeech == null) {
                initializeAndSpeak(context, strData);
            } else {
                textToSpeech.setPitch(SharedPreferenceManager.getInstance(context).getPitch());
                textToSpeech.setSpeechRate(SharedPreferenceManager.getInstance(context).getSpeechRate());
                textToSpeech.setLanguage(SharedPreferenceManager.getInstance(context).getLocale());
                // Curly double quotes are stripped before speaking.
                strData = strData.replace("”", "").replace("“", "");
                // Text the engine refuses before it has started is spoken once it has.
                if (speakBasedOnVersion(strData) == TextToSpeech.ERROR && !isInitialized) {
                    pendingTexts.add(strData);
                }
            }
        }
    }

    /**
     * Returns the engine's SUCCESS or ERROR code, choosing the speak overload the device's API
     * level supports.
     */
    private int speakBasedOnVersion(String strData) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ttsGreater21(strData);
        } else {
            return ttsUnder20(strData);
        }
    }

    /**
     * Copies and clears first so the list is empty before replay; each text goes through speak
     * again, so it re-requests focus and picks up current preferences.
     */
    private void speakPending(Context context) {
        List<String> texts = new ArrayList<>(pendingTexts);
        pendingTexts.clear();
        for (String text : texts) {
            speak(context, text);
        }
    }

    /**
     * Unlike initializeTTS this always builds a new engine; speak calls it only when textToSpeech
     * is null.
     */
    private void initializeAndSpeak(final Context context, final String strTextToSpeak) {

        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (textToSpeech != null && status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.ENGLISH);
                    utteranceId = hashCode() + "";
                    // Queue a short silence before the first spoken text
                    textToSpeech.playSilentUtterance(7000, TextToSpeech.QUEUE_ADD, utteranceId);
                    textToSpeech.setPitch(SharedPreferenceManager.getInstance(context).getPitch());
                    textToSpeech.setSpeechRate(SharedPreferenceManager.getInstance(context).getSpeechRate());
                    textToSpeech.setLanguage(SharedPreferenceManager.getInstance(context).getLocale());
                    isInitialized = true;
                    // The triggering text is spoken before older pending texts, so it follows the
                    // 7000 ms silence directly.
                    speak(context, strTextToSpeak);
                    speakPending(context);
                } else {
                    ((BaseActivity) context).showToast(true, "Error while Initializing Text to Speech. Please contact Customer care.");
                }
            }
        });
    }

    /**
     * Stops only when audio is playing; the engine stays usable for later speak calls.
     */
    public void stopIfSpeaking() {
        if (textToSpeech != null) {
            if (textToSpeech.isSpeaking()) {
                Log.d("TTSManager", "TTS Stopped");
                textToSpeech.stop();
            }
        }
    }

    public Boolean isSpeaking() {
        return textToSpeech != null && textToSpeech.isSpeaking();
    }

    /**
     * Same behaviour as stopIfSpeaking: stop only while speaking, engine kept.
     */
    public void stop() {
        if (textToSpeech != null) {
            if (textToSpeech.isSpeaking()) {
                Log.d("TTSManager", "TTS Stopped");
                textToSpeech.stop();
            }
        }
    }

    /**
     * After this, isInitialized is false and pending texts are discarded.
     */
    public void shutdown() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
            isInitialized = false;
            pendingTexts.clear();
        }
    }

    /**
     * Pre-Lollipop path passes the utterance ID in a params map, using the fixed ID "MessageId",
     * so listener callbacks see that value rather than utteranceId.
     */
    @SuppressWarnings("deprecation")
    private int ttsUnder20(String strTextToSpeak) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        return textToSpeech.speak(strTextToSpeak, TextToSpeech.QUEUE_ADD, map);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int ttsGreater21(String strTextToSpeak) {
        // QUEUE_ADD appends after the initial silence and earlier texts instead of interrupting
        // them.
        return textToSpeech.speak(strTextToSpeak, TextToSpeech.QUEUE_ADD, null, utteranceId);
    }
}
