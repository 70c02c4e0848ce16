/*
 * Speaks text through the platform text-to-speech engine, holding messages until the engine is
 * ready and optionally raising the music stream while speaking. Construction starts engine setup,
 * and onInit marks the engine ready, sets Peruvian Spanish and empties the queue. speak applies
 * the boost when the setting is on, then queues an utterance under a fresh id. The progress
 * listener restores the saved volume when the utterance matching lastUtteranceId ends.
 * speakPayment builds a sentence from an amount and a payer name, and shutdown stops speech,
 * restores volume and releases the engine.
 */
package com.example.yapecapture.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.example.yapecapture.util.SettingsManager;

import java.util.ArrayDeque;
import java.util.Locale;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;

public final class TtsSpeaker implements TextToSpeech.OnInitListener {
    private final AudioManager audioManager;
    private final Context appContext;
    /**
     * Holds the stream level from before the first boost. Null means there is no boost waiting to
     * be restored.
     */
    private Integer originalVolume;
    private final ArrayDeque<String> pendingMessages;
    private boolean ready;
    private final SettingsManager settingsManager;
    private TextToSpeech tts;
    /**
     * The engine's progress callbacks read this on a different thread from the one that writes it
     * in speakInternal.
     */
    private volatile String lastUtteranceId;

    public TtsSpeaker(Context context) {
        // Keeping the application context means the engine and settings do not hold a
        // shorter-lived context that was passed in.
        this.appContext = context.getApplicationContext();
        this.pendingMessages = new ArrayDeque<>();
        this.settingsManager = new SettingsManager(this.appContext);
        this.audioManager = (AudioManager) this.appContext.getSystemService(Context.AUDIO_SERVICE);
        // Setup runs asynchronously. Until onInit reports success, speak only adds text to
        // pendingMessages.
        this.tts = new TextToSpeech(this.appContext, this);
        setupUtteranceListener();
    }

    private final void applyVolumeBoost() {
        try {
            // The pre-boost volume is saved once. Repeated boosts before a restore keep the user's
            // level, not an already boosted one.
            if (this.originalVolume == null) {
                this.originalVolume = Integer.valueOf(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
            int streamMaxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The target is a percentage of the stream maximum. For example, a maximum of 15 and a
            // setting of 80 gives 15 * 0.8 = 12.0, which rounds to 12.
            int targetVolume = MathKt.roundToInt(streamMaxVolume * (this.settingsManager.getTargetVolume() / 100.0f));
            // Flag 0 changes the level without showing the volume UI or playing a sound.
            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
            Log.d("TtsSpeaker", "Volumen subido a " + targetVolume + " (Max: " + streamMaxVolume + ")");
        } catch (Exception e) {
            Log.e("TtsSpeaker", "Error al ajustar volumen: " + e.getMessage());
        }
    }

    private final void restoreVolume() {
        Integer savedVolume = this.originalVolume;
        if (savedVolume != null) {
            int volume = savedVolume.intValue();
            try {
                this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                Log.d("TtsSpeaker", "Volumen restaurado a " + volume);
                // The saved level is cleared only after a successful set, so a failed restore
                // keeps it for a later attempt.
                this.originalVolume = null;
            } catch (Exception e) {
                Log.e("TtsSpeaker", "Error al restaurar volumen: " + e.getMessage());
            }
        }
    }

    private final void setupUtteranceListener() {
        TextToSpeech textToSpeech = this.tts;
        if (textToSpeech != null) {
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override // android.speech.tts.UtteranceProgressListener
                public void onStart(String utteranceId) {
                }

                @Override // android.speech.tts.UtteranceProgressListener
                public void onDone(String utteranceId) {
                    // Completion and error of the last queued utterance restore the volume, so a
                    // failed utterance does not leave the stream boosted and a boosted message queued
                    // behind another is not played at the restored level.
                    if (utteranceId.equals(TtsSpeaker.this.lastUtteranceId)) TtsSpeaker.this.restoreVolume();
                }

                @Override // android.speech.tts.UtteranceProgressListener
                @Deprecated
                public void onError(String utteranceId) {
                    if (utteranceId.equals(TtsSpeaker.this.lastUtteranceId)) TtsSpeaker.this.restoreVolume();
                }
            });
        }
    }

    private final void speakInternal(String text) {
        String uuid = UUID.randomUUID().toString();
        // This is set before speaking, so only the newest utterance's end restores volume and the
        // ends of earlier queued ones are ignored.
        this.lastUtteranceId = uuid;
        Bundle bundle = new Bundle();
        bundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, uuid);
        TextToSpeech textToSpeech = this.tts;
        if (textToSpeech != null) {
            // QUEUE_ADD appends after any utterance in progress instead of cutting it off. The
            // utterance id is needed for onDone and onError to fire.
            textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, bundle, uuid);
        }
    }

    private final String toSpeechMoney(double amount) {
        // The cast drops the fraction toward zero, and the remainder times 100 is rounded to
        // céntimos. For example, 12.5 gives 12 and 50, which reads "12 soles con 50 céntimos",
        // while 7.0 reads "7 soles".
        int soles = (int) amount;
        int centimos = MathKt.roundToInt((amount - soles) * 100.0d);
        if (centimos > 0) {
            return soles + " soles con " + centimos + " céntimos";
        }
        return soles + " soles";
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public void onInit(int status) {
        // On any status other than SUCCESS ready stays false, and queued messages are never
        // spoken.
        if (status == TextToSpeech.SUCCESS) {
            this.ready = true;
            TextToSpeech textToSpeech = this.tts;
            if (textToSpeech != null) {
                textToSpeech.setLanguage(new Locale("es", "PE"));
            }
            Log.d("TtsSpeaker", "TTS listo");
            // Messages flushed here skip the volume boost, because speakInternal is called
            // directly instead of speak.
            while (!this.pendingMessages.isEmpty()) {
                speakInternal(this.pendingMessages.removeFirst());
            }
            return;
        }
        Log.e("TtsSpeaker", "Error inicializando TTS: " + status);
    }

    public final void shutdown() {
        TextToSpeech textToSpeech = this.tts;
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        // Stopping cuts off a boosted utterance before its onDone, so the volume is restored here.
        restoreVolume();
        TextToSpeech textToSpeech2 = this.tts;
        if (textToSpeech2 != null) {
            textToSpeech2.shutdown();
        }
    }

    public final void speak(String text) {
        // Before a successful onInit the text is only queued, and the boost setting is not
        // consulted for it.
        if (!this.ready) {
            this.pendingMessages.add(text);
            Log.d("TtsSpeaker", "TTS no listo, mensaje en cola: " + text);
            return;
        }
        if (this.settingsManager.getUseVolumeBoost()) {
            applyVolumeBoost();
        }
        speakInternal(text);
    }

    public final void speakPayment(Double amount, String payerName) {
        String name;
        if (payerName != null) {
            // Asterisks are removed before trimming, so "AB C***" becomes "AB C".
            name = StringsKt.trim(StringsKt.replace(payerName, "*", "", false)).toString();
        } else {
            name = null;
        }
        if (this.settingsManager.getOnlyFirstName() && name != null && !StringsKt.isBlank(name)) {
            // The trimmed name splits on single spaces and only the first piece is kept. Split
            // always returns at least one element, so first does not throw.
            name = CollectionsKt.first(StringsKt.split(name, new String[]{" "}, false, 0));
        }
        StringBuilder sb = new StringBuilder();
        // The fixed prefix comes first. For amount 20.0 and name "AB C", it is followed by " 20
        // soles de AB C", and a null amount with a blank name leaves only the prefix.
        sb.append("Yape por");
        if (amount != null) {
            sb.append(" " + toSpeechMoney(amount.doubleValue()));
        }
        if (name != null && !StringsKt.isBlank(name)) {
            sb.append(" de ");
            sb.append(name);
        }
        // Routing through speak means the sentence is queued while the engine is not ready and
        // boosted when the setting allows.
        speak(sb.toString());
    }
}
