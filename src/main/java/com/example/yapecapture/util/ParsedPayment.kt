/*
 * Bundles an optional amount, payer name and security code with an integer confidence score.
 */
package com.example.yapecapture.util

data class ParsedPayment(
    val amount: Double?,
    val payerName: String?,
    val securityCode: String?,
    val confidence: Int,
)
