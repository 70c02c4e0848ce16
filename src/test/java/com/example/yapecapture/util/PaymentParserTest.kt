/*
 * Pins down how PaymentParser reads a notification's title and text into an amount, a payer name,
 * a security code and a confidence score. It also covers how looksRelevant judges package, title
 * and text.
 */
package com.example.yapecapture.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentParserTest {
    private val parser = PaymentParser.INSTANCE

    @Test
    fun amounts() {
        // A comma before two digits is the decimal mark, and the space after S/ is optional.
        assertEquals(12.5, parser.parse(null, "Ana te envió un pago por S/ 12,50").amount!!, 0.0)
        assertEquals(7.3, parser.parse(null, "Ana te envió un pago por S/7.3").amount!!, 0.0)
        // The text's amount wins over one in the title.
        assertEquals(5.0, parser.parse("Saldo S/ 100", "Ana te envió un pago por S/ 5").amount!!, 0.0)
        assertEquals(40.0, parser.parse("Yape!", "Recibiste S/ 40").amount!!, 0.0)
        // With both marks present, the comma groups thousands, so 1,250.00 is 1250.
        assertEquals(1250.0, parser.parse(null, "Ana te envió un pago por S/ 1,250.00").amount!!, 0.0)
    }

    @Test
    fun sender() {
        // The text's sender wins over the title's, and the title is used when the text names no
        // one.
        assertEquals("Ana", parser.parse("Luis te envió un pago", "Yape! Ana te envió un pago por S/ 5").payerName)
        assertEquals("Luis", parser.parse("Luis te envió un pago", "S/ 5 recibido").payerName)
        // Leading phrases such as Confirmación de Pago or Notificación de pago ! are not taken as
        // part of the name.
        assertEquals("Ana Pérez", parser.parse("Confirmación de Pago", "Confirmación de Pago Ana Pérez te envió un pago").payerName)
        assertEquals("Ana", parser.parse(null, "Notificación de pago ! Ana te envió un pago").payerName)
        // Yape! before the phrase is not taken as a name.
        assertNull(parser.parse(null, "Yape! te envió un pago por S/ 5").payerName)
    }

    @Test
    fun securityCodeAndConfidence() {
        assertEquals("123", parser.parse("Yape!", "Ana te envió un pago. El cód. de seguridad es: 123").securityCode)
        assertEquals("456", parser.parse("Código de seguridad es: 456", "Ana te envió un pago").securityCode)
        // A two-digit code is expected to be rejected.
        assertNull(parser.parse(null, "El cód. de seguridad es: 12").securityCode)
        // Expected scores are 95 with name and amount, 80 with an amount but no name, and 30 with
        // a name but no amount.
        assertEquals(95, parser.parse(null, "Ana te envió un pago por S/ 5").confidence)
        assertEquals(80, parser.parse(null, "Recibiste S/ 5").confidence)
        assertEquals(30, parser.parse(null, "Ana te envió un pago").confidence)
    }

    @Test
    fun relevance() {
        val yape = PaymentParser.YAPE_PACKAGE
        // Matching ignores case, and a title starting with YAPE! is enough.
        assertTrue(parser.looksRelevant(yape, null, "Ana TE ENVIÓ UN PAGO"))
        assertTrue(parser.looksRelevant(yape, "YAPE! Confirmación", "Tienes un mensaje"))
        assertFalse(parser.looksRelevant(yape, "Promoción", "Gana premios"))
        // Another package is rejected whatever its text.
        assertFalse(parser.looksRelevant("com.example.other", "Yape!", "Ana te envió un pago"))
    }
}
