/*
 * Holds one captured payment notification as a Room row, keeping the raw text beside the parsed
 * amount, payer and code.
 */
package com.example.yapecapture.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A unique dedupHash makes repeat inserts of the same hash fail rather than add rows.
 */
@Entity(tableName = "payment_events", indices = [Index(value = ["dedupHash"], unique = true)])
data class PaymentEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val packageName: String,
    val title: String,
    val text: String,
    val amount: Double?,
    val payerName: String?,
    val securityCode: String? = null,
    val eventTime: Long, // epoch millis
    val dateOnly: String = "", // yyyy-MM-dd format
    val timeOnly: String = "", // HH:mm:ss format
    val label: String? = null,
    val dedupHash: String,
    val confidence: Int,
    val rawPayload: String
)
