/*
 * Filters, parses and stores payment notifications, and exposes the DAO's read queries as flows.
 * saveFromNotification first checks relevance and then parses the notification. It hashes the
 * package, title, text and time for deduplication, adds date and time strings, and adds the
 * optional auto label from settings. It then inserts the row, and a rejected insert returns null.
 */
package com.example.yapecapture.repo

import com.example.yapecapture.data.PaymentDao
import com.example.yapecapture.data.PaymentEventEntity
import com.example.yapecapture.util.ParsedPayment
import com.example.yapecapture.util.PaymentParser
import com.example.yapecapture.util.SettingsManager

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.flow.Flow

class PaymentRepository(
    private val dao: PaymentDao,
    private val settingsManager: SettingsManager
) {

    /**
     * The read methods pass straight through to the DAO.
     */
    fun observeRecent(): Flow<List<PaymentEventEntity>> = dao.observeRecent()

    fun observeDailyTotal(dayStartEpochMillis: Long): Flow<Double> = dao.observeDailyTotal(dayStartEpochMillis)

    fun observeCountForRange(rangeStartEpochMillis: Long): Flow<Int> =
        dao.observeCountForRange(rangeStartEpochMillis)

    fun observeTotalForRange(rangeStartEpochMillis: Long): Flow<Double> =
        dao.observeTotalForRange(rangeStartEpochMillis)

    suspend fun getAllPayments(): List<PaymentEventEntity> = dao.getAllPayments()

    suspend fun saveFromNotification(
        packageName: String,
        title: String?,
        text: String,
        eventTime: Long,
    ): ParsedPayment? {
        // Irrelevant notifications return null before any parsing or hashing.
        if (!PaymentParser.INSTANCE.looksRelevant(packageName, title, text)) return null

        val parsed = PaymentParser.INSTANCE.parse(title, text)
        // Example: package p, a null title, text t and time 5 give "p||t|5", and the same string
        // is also saved as rawPayload.
        val hashInput = listOf(packageName, title.orEmpty(), text, eventTime.toString()).joinToString("|")
        val dedupHash = sha256(hashInput)
        
        // Generate date and time fields from epoch timestamp
        val dateOnly = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(eventTime))
        // Both strings use the device's default time zone, so they can name a different day than
        // UTC would for the same eventTime.
        val timeOnly = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(eventTime))

        val row = PaymentEventEntity(
            packageName = packageName,
            title = title.orEmpty(),
            text = text,
            amount = parsed.amount,
            payerName = parsed.payerName,
            securityCode = parsed.securityCode,
            eventTime = eventTime,
            dateOnly = dateOnly,
            timeOnly = timeOnly,
            label = if (settingsManager.autoLabelEnabled) settingsManager.defaultAutoLabel else null,
            dedupHash = dedupHash,
            confidence = parsed.confidence,
            rawPayload = hashInput,
        )
        // A failed insert (e.g. duplicate hash) counts as not saved
        val rowId = try {
            dao.insert(row)
        } catch (e: Exception) {
            -1L
        }
        // Only a positive row id counts as saved, so both a caught failure and any non-positive id
        // return null.
        return if (rowId > 0) parsed else null
    }

    suspend fun updateLabel(id: Long, label: String?) {
        dao.updateLabel(id, label)
    }

    private fun sha256(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(input.toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, giving a 64-character string.
        return hash.joinToString(separator = "") { byte -> "%02x".format(byte) }
    }
}
