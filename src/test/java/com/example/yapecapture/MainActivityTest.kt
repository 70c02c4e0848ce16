/*
 * Launches MainActivity on a fresh app and walks the activation form through three refused codes.
 * It checks the failure count stored in SettingsManager, the lockout message, the disabled button,
 * and that the view model also refuses a direct call.
 */
package com.example.yapecapture

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.yapecapture.util.SettingsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's start: MainActivity launches and shows the activation form. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Order 0 makes the statics reset run before the activity rule builds the activity.
     */
    @get:Rule(order = 0)
    val statics = freshAppStatics()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun activationFormRefusesBadCodesThenLocksOut() {
        val settings = SettingsManager(rule.activity)
        // Nothing is typed yet, so the empty code counts as the first failure.
        rule.onNodeWithText("Activar").performClick()
        rule.onNodeWithText("Código inválido").assertExists()
        assertEquals(1, settings.failedAttempts)

        rule.onNodeWithText("Código de activación").performTextInput("ZZZZZZZZZ")
        rule.onNodeWithText("Activar").performClick()
        assertEquals(2, settings.failedAttempts)
        // The third failure is expected to start the lockout.
        rule.onNodeWithText("Activar").performClick()

        rule.onNodeWithText("Demasiados intentos", substring = true).assertExists()
        rule.onNodeWithText("Activar").assertIsNotEnabled()
        // Even a direct call is refused while locked out, and activation stays off.
        assertFalse(rule.activity.getViewModel().redeemActivationCode("ZZZZZZZZZ"))
        assertFalse(settings.isActivated)
    }
}
