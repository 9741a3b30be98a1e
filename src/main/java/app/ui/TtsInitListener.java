/*
 * Finishes text-to-speech startup for the main activity. Status 0 (TextToSpeech.SUCCESS) marks the
 * engine ready, applies the configured language if one is set, and speaks any text queued in
 * pendingSpeech; any other status only logs.
 */
package app.ui;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.bridavel.MainActivity;

import app.settings.AppSettings;

import java.util.Locale;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final MainActivity activity;

    public TtsInitListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onInit(int status) {
        if(status == 0) {
            this.activity.ttsReady = true;
            // An empty language setting leaves the engine's default locale in place.
            if(!AppSettings.ttsLanguage.equals("")) {
                Locale locale = new Locale(AppSettings.ttsLanguage);  // Language
                this.activity.tts.setLanguage(locale);
            }

            if(!this.activity.pendingSpeech.equals("")) {
                this.activity.speak(this.activity.pendingSpeech);
                // Clearing the queue after speaking keeps that text from being spoken again.
                this.activity.pendingSpeech = "";
            }
        }
        else {
            Log.e("TTS", "Initialization Failed!");
        }
    }
}
