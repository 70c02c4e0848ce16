/*
 * Checks TtsSpeaker against Robolectric's TextToSpeech shadow. Requests made before the engine
 * reports success are held, then spoken in order. Payment sentences are built from amount and
 * payer. The volume boost raises the music stream while speaking and restores it afterwards.
 * Settings written through a separate SettingsManager take effect on the next call.
 */
package com.example.yapecapture.audio

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import android.speech.tts.TextToSpeech
import com.example.yapecapture.util.SettingsManager
import kotlin.math.roundToInt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class TtsSpeakerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val settings = SettingsManager(app)
    private val speaker = TtsSpeaker(app)
    /**
     * Must follow the speaker field, whose constructor creates the instance this picks up.
     */
    private val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    @Test
    fun queuedUntilReadyThenSpokenInOrder() {
        speaker.speak("uno")
        speaker.speakPayment(12.0, "Ana")
        assertTrue(tts.spokenTextList.isEmpty())
        // Success flushes the held requests in the order they were made.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals(listOf("uno", "Yape por 12 soles de Ana"), tts.spokenTextList)
    }

    @Test
    fun paymentSentences() {
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        // Traced: 3.05 gives 3 soles and 5 céntimos, with the name trimmed and the asterisks
        // dropped. Then 0.5 gives 0 soles and 50 céntimos with only the first name. A null amount
        // and a blank name leave just the opening words.
        speaker.speakPayment(3.05, " *Ana* Pérez ")
        settings.onlyFirstName = true
        speaker.speakPayment(0.5, "Ana Pérez")
        speaker.speakPayment(null, "  ")
        assertEquals(
            listOf("Yape por 3 soles con 5 céntimos de Ana Pérez", "Yape por 0 soles con 50 céntimos de Ana", "Yape por"),
            tts.spokenTextList,
        )
    }

    @Test
    fun volumeBoostAppliedThenRestored() {
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        settings.useVolumeBoost = true
        settings.targetVolume = 80
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        speaker.speak("hola")
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // 80% of the maximum, rounded, is applied while speaking.
        assertEquals((max * 0.8f).roundToInt(), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // The earlier volume is restored on the main looper, so it shows only after idling.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }
}
