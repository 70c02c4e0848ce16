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

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;

/**
 * Speaks text through the platform TTS engine. Messages passed to speak before onInit succeeds are
 * queued and spoken in order once ready.
 */
public final class TtsSpeaker implements TextToSpeech.OnInitListener {
    public static final int $stable = 8;
    private final AudioManager audioManager;
    private final Context appContext;
    private Integer originalVolume;
    private final ArrayDeque<String> pendingMessages;
    private boolean ready;
    private final SettingsManager settingsManager;
    private TextToSpeech tts;
    private volatile String lastUtteranceId;

    public TtsSpeaker(Context context) {
        // Only the application context is kept, so the speaker does not hold an activity.
        this.appContext = context.getApplicationContext();
        this.pendingMessages = new ArrayDeque<>();
        Context context2 = this.appContext;
        this.settingsManager = new SettingsManager(context2);
        Object systemService = this.appContext.getSystemService("audio");
        this.audioManager = (AudioManager) systemService;
        this.tts = new TextToSpeech(this.appContext, (TextToSpeech.OnInitListener) this);
        setupUtteranceListener();
    }

    private final void applyVolumeBoost() {
        try {
            // The pre-boost volume is saved once. Repeated boosts before a restore keep the user's
            // level, not an already boosted one. Stream 3 is STREAM_MUSIC.
            if (this.originalVolume == null) {
                this.originalVolume = Integer.valueOf(this.audioManager.getStreamVolume(3));
            }
            int streamMaxVolume = this.audioManager.getStreamMaxVolume(3);
            // The target is a percentage of max. Max 15 and target 80 gives round(12.0) = 12.
            int d = MathKt.roundToInt(streamMaxVolume * (this.settingsManager.getTargetVolume() / 100.0f));
            this.audioManager.setStreamVolume(3, d, 0);
            Log.d("TtsSpeaker", "Volumen subido a " + d + " (Max: " + streamMaxVolume + ")");
        } catch (Exception e) {
            Log.e("TtsSpeaker", "Error al ajustar volumen: " + e.getMessage());
        }
    }

    private final void restoreVolume() {
        Integer num = this.originalVolume;
        if (num != null) {
            int intValue = num.intValue();
            try {
                this.audioManager.setStreamVolume(3, intValue, 0);
                Log.d("TtsSpeaker", "Volumen restaurado a " + intValue);
                // Cleared only after a successful restore, so a failed restore is tried again when
                // the next utterance ends.
                this.originalVolume = null;
                Unit unit = Unit.INSTANCE;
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
                public void onStart(String str) {
                }

                @Override // android.speech.tts.UtteranceProgressListener
                public void onDone(String str) {
                    // Completion and error of the last queued utterance restore the volume, so a
                    // failed utterance does not leave the stream boosted and a boosted message queued
                    // behind another is not played at the restored level.
                    if (str.equals(TtsSpeaker.this.lastUtteranceId)) TtsSpeaker.this.restoreVolume();
                }

                @Override // android.speech.tts.UtteranceProgressListener
                @Deprecated
                public void onError(String str) {
                    if (str.equals(TtsSpeaker.this.lastUtteranceId)) TtsSpeaker.this.restoreVolume();
                }
            });
        }
    }

    private final void speakInternal(String str) {
        String uuid = UUID.randomUUID().toString();
        this.lastUtteranceId = uuid;
        Bundle bundle = new Bundle();
        bundle.putString("utteranceId", uuid);
        TextToSpeech textToSpeech = this.tts;
        if (textToSpeech != null) {
            // Queue mode 1 appends after any utterance in progress instead of cutting it off. The
            // utterance id is needed for onDone and onError to fire.
            textToSpeech.speak(str, 1, bundle, uuid);
        }
    }

    private final String toSpeechMoney(double d) {
        // Whole soles plus rounded céntimos. 12.5 gives "12 soles con 50 céntimos", and 12.0 gives
        // "12 soles".
        int i = (int) d;
        int c = MathKt.roundToInt((d - i) * 100.0d);
        if (c > 0) {
            return i + " soles con " + c + " céntimos";
        }
        return i + " soles";
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public void onInit(int i) {
        // 0 is TextToSpeech.SUCCESS. On any other status ready stays false, and queued messages
        // are never spoken.
        if (i == 0) {
            this.ready = true;
            TextToSpeech textToSpeech = this.tts;
            if (textToSpeech != null) {
                textToSpeech.setLanguage(new Locale("es", "PE"));
            }
            Log.d("TtsSpeaker", "TTS listo");
            // Queued messages go straight to speakInternal, so they get no volume boost.
            while (!this.pendingMessages.isEmpty()) {
                Object removeFirst = this.pendingMessages.removeFirst();
                speakInternal((String) removeFirst);
            }
            return;
        }
        Log.e("TtsSpeaker", "Error inicializando TTS: " + i);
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

    public final void speak(String str) {
        // Before readiness the message is only queued, with no volume change.
        if (!this.ready) {
            this.pendingMessages.add(str);
            Log.d("TtsSpeaker", "TTS no listo, mensaje en cola: " + str);
            return;
        }
        if (this.settingsManager.getUseVolumeBoost()) {
            applyVolumeBoost();
        }
        speakInternal(str);
    }

    public final void speakPayment(Double d, String str) {
        String stripped;
        String obj;
        // Asterisks are removed and the result trimmed. A null name stays null.
        if (str != null && (stripped = StringsKt.replace(str, "*", "", false)) != null) {
            obj = StringsKt.trim(stripped).toString();
        } else {
            obj = null;
        }
        String str3 = obj;
        if (this.settingsManager.getOnlyFirstName() && str3 != null && !StringsKt.isBlank(str3)) {
            // Keeps only the text before the first space: "A B" gives "A".
            str3 = (String) CollectionsKt.first(StringsKt.split(str3, new String[]{" "}, false, 0));
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Yape por");
        // A null amount or a blank name leaves that part out of the sentence.
        if (d != null) {
            sb.append(" " + toSpeechMoney(d.doubleValue()));
        }
        if (str3 != null && !StringsKt.isBlank(str3)) {
            sb.append(" de ");
            sb.append(str3);
        }
        speak(sb.toString());
    }
}
