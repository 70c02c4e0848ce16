/*
 * Backs the payment screens by exposing Room-backed payment streams, StateFlows that mirror
 * SettingsManager values, a time-based activation check with lockout, and an Excel export of the
 * payment history. Each setter writes SettingsManager first and then its MutableStateFlow, so the
 * UI sees the value that was stored. A one-second loop started in init polls the listener service
 * and re-derives activation, lockout and pending-deadline state. Activation has two stages:
 * redeemActivationCode stores an expiry and a three-minute pending deadline, and the loop then
 * either confirms it once capture is running or cancels it when the deadline passes. Export runs
 * on the IO dispatcher and returns its Uri, or null on failure, through a callback.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.yapecapture.data.AppDatabase
import com.example.yapecapture.data.PaymentEventEntity
import com.example.yapecapture.repo.PaymentRepository
import com.example.yapecapture.service.YapeNotificationListenerService
import com.example.yapecapture.util.SettingsManager
import java.time.LocalDateTime
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PaymentViewModel(application: Application) : AndroidViewModel(application) {

    private val settings = SettingsManager(application)
    /**
     * The repository shares this SettingsManager instance, so settings written here are the ones
     * it reads.
     */
    private val repository = PaymentRepository(
        AppDatabase.getInstance(application).paymentDao(),
        settings
    )

    // Inicio del día, semana y mes actuales en milisegundos
    private val startOfToday = java.time.LocalDate.now()
        .atStartOfDay(java.time.ZoneId.systemDefault())
        .toInstant().toEpochMilli()

    /**
     * previousOrSame keeps today when it is Monday and otherwise steps back, so on a Wednesday it
     * goes back two days.
     */
    private val startOfWeek = java.time.LocalDate.now()
        .with(java.time.temporal.TemporalAdjusters.previousOrSame(java.time.DayOfWeek.MONDAY))
        .atStartOfDay(java.time.ZoneId.systemDefault())
        .toInstant().toEpochMilli()

    private val startOfMonth = java.time.LocalDate.now()
        .withDayOfMonth(1)
        .atStartOfDay(java.time.ZoneId.systemDefault())
        .toInstant().toEpochMilli()

    /**
     * These flows are built once from the boundaries computed at construction, so they keep the
     * day, week and month in which the ViewModel was created.
     */
    private val recentPayments = repository.observeRecent()
    private val dailyTotal = repository.observeDailyTotal(startOfToday)
    private val dailyCount = repository.observeCountForRange(startOfToday)
    private val weekTotal = repository.observeTotalForRange(startOfWeek)
    private val monthTotal = repository.observeTotalForRange(startOfMonth)

    /**
     * Seeded from a direct check so the first emission is current before the polling loop's first
     * tick.
     */
    private val serviceRunning = MutableStateFlow(YapeNotificationListenerService.isInstanceRunning())
    private val serviceRunningFlow = serviceRunning.asStateFlow()
    private val onlyFirstNameState = MutableStateFlow(settings.onlyFirstName)
    private val onlyFirstNameFlow = onlyFirstNameState.asStateFlow()
    private val volumeBoostState = MutableStateFlow(settings.useVolumeBoost)
    private val volumeBoostFlow = volumeBoostState.asStateFlow()
    private val targetVolumeState = MutableStateFlow(settings.targetVolume)
    private val targetVolumeFlow = targetVolumeState.asStateFlow()

    // Sistema de activación
    private val activatedState = MutableStateFlow(settings.isActivated)
    private val activatedFlow = activatedState.asStateFlow()
    /**
     * Starts at 0 and gets its real value on the first loop tick through refreshActivationState.
     */
    private val lockoutRemainingState = MutableStateFlow(0L)
    private val lockoutRemainingFlow = lockoutRemainingState.asStateFlow()
    private val pendingActivationState = MutableStateFlow(settings.isPendingActivation)
    val pendingActivationFlow = pendingActivationState.asStateFlow()
    private val pendingDeadlineRemainingState = MutableStateFlow(0L)
    val pendingDeadlineRemainingFlow = pendingDeadlineRemainingState.asStateFlow()

    // Etiquetas personalizadas
    private val customLabelsState = MutableStateFlow(settings.customLabels)
    private val customLabelsFlow = customLabelsState.asStateFlow()
    private val autoLabelEnabledState = MutableStateFlow(settings.autoLabelEnabled)
    private val autoLabelEnabledFlow = autoLabelEnabledState.asStateFlow()
    private val defaultAutoLabelState = MutableStateFlow(settings.defaultAutoLabel)
    private val defaultAutoLabelFlow = defaultAutoLabelState.asStateFlow()

    fun getAutoLabelEnabledFlow(): StateFlow<Boolean> = autoLabelEnabledFlow
    fun getCustomLabelsFlow(): StateFlow<Set<String>> = customLabelsFlow
    fun getDefaultAutoLabelFlow(): StateFlow<String?> = defaultAutoLabelFlow
    fun getOnlyFirstNameFlow(): StateFlow<Boolean> = onlyFirstNameFlow
    fun getServiceRunningFlow(): StateFlow<Boolean> = serviceRunningFlow
    fun getVolumeBoostFlow(): StateFlow<Boolean> = volumeBoostFlow
    fun getTargetVolumeFlow(): StateFlow<Int> = targetVolumeFlow

    init {
        // The loop lives in viewModelScope and stops when the ViewModel is cleared. It polls the
        // service first so that the confirmation check below uses this tick's value.
        viewModelScope.launch {
            while (true) {
                serviceRunning.value = YapeNotificationListenerService.isInstanceRunning()
                // Una activación pendiente se confirma cuando la captura está en marcha
                if (settings.isPendingActivation && serviceRunning.value) {
                    settings.isFullyActivated = true
                }
                // Runs after the confirmation step so the flows reflect any change made in the
                // same tick, including cancelling an expired pending activation.
                refreshActivationState()
                delay(1000L)
            }
        }
    }

    fun isFullyActivated() = settings.isFullyActivated
    fun getActivatedFlow(): StateFlow<Boolean> = activatedFlow

    fun getLockoutRemainingFlow(): StateFlow<Long> = lockoutRemainingFlow

    fun getRecentPaymentsFlow(): Flow<List<PaymentEventEntity>> = recentPayments
    fun getDailyTotalFlow(): Flow<Double?> = dailyTotal
    fun getTodayCountFlow(): Flow<Int> = dailyCount
    fun getWeekTotalFlow(): Flow<Double?> = weekTotal
    fun getMonthTotalFlow(): Flow<Double?> = monthTotal

    fun refreshActivationState() {
        activatedState.value = settings.isActivated
        pendingActivationState.value = settings.isPendingActivation
        refreshLockoutRemaining()
        refreshPendingDeadline()
    }

    fun refreshLockoutRemaining() {
        // When no lockout is set, lockoutUntil is 0, the difference is negative and the flow gets
        // 0.
        val remaining = settings.lockoutUntil - System.currentTimeMillis()
        lockoutRemainingState.value = if (remaining > 0) remaining else 0L
    }

    fun recordFailedAttempt() {
        val attempts = settings.failedAttempts + 1
        settings.failedAttempts = attempts
        // The counter is not reset when a lockout starts. After it ends, the next failure makes
        // the count 4 and starts another five-minute lockout at once.
        if (attempts >= 3) {
            // 5 minutos de bloqueo
            settings.lockoutUntil = System.currentTimeMillis() + 5 * 60 * 1000L
            refreshLockoutRemaining()
        }
    }

    // Formato: [minuto hex bajo][7 caracteres de datos][minuto hex alto]
    // Lógica adicional de seguridad (Bloqueo físico):
    // Los minutos actuales en hexadecimal deben coincidir con el primer y el último carácter del código.
    fun redeemActivationCode(rawCode: String): Boolean {
        // Verificar bloqueo antes de cualquier intento
        if (settings.isLockedOut) {
            // Returns without recording an attempt, so tries made during a lockout do not extend
            // it.
            return false
        }

        val code = rawCode
        // Checked before any indexing. Both ends and the seven-character payload need exactly nine
        // characters.
        if (code.length != 9) { // 1 letra + 7 códigos + 1 letra de bloqueo
            recordFailedAttempt()
            return false
        }

        try {
            val now = LocalDateTime.now()
            // Seguridad: Min en hex. El primer caracter del código es el más bajo, el último el más alto.
            val minutesHex = String.format("%02X", now.minute)
            val lowNibbleExpected = minutesHex[1]
            val highNibbleExpected = minutesHex[0]

            if (code.first().uppercaseChar() != lowNibbleExpected || code.last().uppercaseChar() != highNibbleExpected) {
                recordFailedAttempt()
                return false
            }

            // Quitamos la primera y última letra (ya validadas) para obtener las 7 letras centrales
            val payload = code.substring(1, 8)

            // English names keep the expected letters independent of the device locale. For
            // example, MARCH gives 'H' as monthLetter.
            val currentMonth = now.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH).uppercase()
            val currentDayOfWeek = now.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH).uppercase()
            // Day 14 gives "0E", so payload[2] must be E and payload[4] must be 0.
            val dayHex = String.format("%02X", now.dayOfMonth)

            val monthLetter = currentMonth.last()    // Posición 1 de 7
            val dayHighNibble = dayHex[0]            // Posición 4 de 7
            val dayLowNibble = dayHex[1]             // Posición 2 de 7
            // FRIDAY gives 'F', which is compared with payload[5].
            val dowLetter = currentDayOfWeek.first() // Posición 5 de 7

            // Validar alineación fija de las letras base
            if (payload[1].uppercaseChar() != monthLetter ||
                payload[2].uppercaseChar() != dayLowNibble ||
                payload[4].uppercaseChar() != dayHighNibble ||
                payload[5].uppercaseChar() != dowLetter) {
                recordFailedAttempt()
                return false
            }

            // Posiciones 6, 3, 0 (orden inverso) para la duración en días
            val durationHex = "${payload[6]}${payload[3]}${payload[0]}"
            val durationDays = durationHex.toInt(16)

            // Rejects "000" and also negative values such as "-1A", which toInt(16) parses as -26.
            if (durationDays <= 0) {
                recordFailedAttempt()
                return false
            }

            // Código válido — resetear contador de intentos fallidos
            settings.failedAttempts = 0
            settings.lockoutUntil = 0L

            // Calcular expiración pero aún sin activar completamente
            val expiry = System.currentTimeMillis() + (durationDays * 24L * 60L * 60L * 1000L)
            settings.activationExpiry = expiry
            settings.isFullyActivated = false
            // The user has three minutes from now for the polling loop to see the capture service
            // running. Otherwise refreshPendingDeadline cancels the activation.
            settings.pendingActivationDeadline = System.currentTimeMillis() + 3 * 60 * 1000L
            // The flows are set directly so the UI reacts without waiting for the next loop tick.
            activatedState.value = true
            pendingActivationState.value = true
            return true
        } catch (e: Exception) {
            // Any exception during validation counts as a failed attempt, the same as a wrong
            // code.
            recordFailedAttempt()
            return false
        }
    }

    fun getRemainingActivationDays(): Int {
        val remaining = settings.activationExpiry - System.currentTimeMillis()
        // Integer division truncates, so 1.5 days remaining reports 1, and anything under a day
        // reports 0.
        return if (remaining > 0) (remaining / (24L * 60L * 60L * 1000L)).toInt() else 0
    }

    fun updatePaymentLabel(id: Long, label: String?) {
        viewModelScope.launch {
            // Runs in viewModelScope, so an update still in progress is cancelled if the ViewModel
            // is cleared.
            repository.updateLabel(id, label)
        }
    }

    fun addCustomLabel(label: String) {
        // Works on a copy. A duplicate makes add return false, so nothing is written or emitted.
        val current = settings.customLabels.toMutableSet()
        if (current.add(label)) {
            settings.customLabels = current
            customLabelsState.value = current
        }
    }

    fun removeCustomLabel(label: String) {
        val current = settings.customLabels.toMutableSet()
        if (current.remove(label)) {
            settings.customLabels = current
            customLabelsState.value = current
            // A default auto-label that no longer exists among the custom labels is cleared in
            // both settings and the flow.
            if (defaultAutoLabelFlow.value == label) {
                setDefaultAutoLabel(null)
            }
        }
    }

    /**
     * Null clears the default, which removeCustomLabel relies on.
     */
    fun setDefaultAutoLabel(label: String?) {
        settings.defaultAutoLabel = label
        defaultAutoLabelState.value = label
    }

    fun setAutoLabelEnabled(enabled: Boolean) {
        settings.autoLabelEnabled = enabled
        autoLabelEnabledState.value = enabled
    }

    fun setOnlyFirstName(enabled: Boolean) {
        settings.onlyFirstName = enabled
        onlyFirstNameState.value = enabled
    }

    fun setTargetVolume(percentage: Int) {
        settings.targetVolume = percentage
        targetVolumeState.value = percentage
    }

    fun setUseVolumeBoost(enabled: Boolean) {
        settings.useVolumeBoost = enabled
        volumeBoostState.value = enabled
    }

    fun refreshPendingDeadline() {
        // With nothing pending the countdown reads 0 and the stored deadline is not examined.
        if (!settings.isPendingActivation) {
            pendingDeadlineRemainingState.value = 0L
            return
        }
        val remaining = settings.pendingActivationDeadline - System.currentTimeMillis()
        // On expiry the expiry and deadline are zeroed and both activation flows drop to false, so
        // the redeemed code is discarded.
        if (remaining <= 0) {
            // Expiró: cancelar activación pendiente
            settings.activationExpiry = 0L
            settings.isFullyActivated = false
            settings.pendingActivationDeadline = 0L
            activatedState.value = false
            pendingActivationState.value = false
            pendingDeadlineRemainingState.value = 0L
        } else {
            pendingDeadlineRemainingState.value = remaining
        }
    }

    fun logError(e: Throwable) {
        // Writes to standard error first, then appends a timestamped trace to a cache log. Any
        // failure while writing the file is swallowed so logging never throws to its caller.
        e.printStackTrace()
        try {
            val sw = java.io.StringWriter()
            e.printStackTrace(java.io.PrintWriter(sw))
            val logFile = java.io.File(getApplication<Application>().cacheDir, "export_error.log")
            logFile.appendText("[${java.time.LocalDateTime.now()}] ${sw.buffer}\n\n")
        } catch (ignored: Exception) {}
    }

    // Exportación a Excel
    fun exportAndShare(onResult: (android.net.Uri?) -> Unit) {
        // viewModelScope runs on the main dispatcher, so onResult is called there after the IO
        // work finishes. Any Throwable, not just Exception, becomes a null Uri.
        viewModelScope.launch {
            var uri: android.net.Uri? = null
            try {
                uri = exportToExcel()
            } catch (e: Throwable) {
                logError(e)
            }
            onResult(uri)
        }
    }

    private suspend fun exportToExcel(): android.net.Uri = withContext(Dispatchers.IO) {
        // Loads every payment at once, and every payment becomes one row.
        val payments = repository.getAllPayments()
        val workbook = org.apache.poi.xssf.usermodel.XSSFWorkbook()
        try {
            val sheet = workbook.createSheet("Historico Yape")
            val headerRow = sheet.createRow(0)

            val columns = listOf("Registro", "Monto (S/)", "Nombre", "Fecha", "Hora", "Categoria", "Notificacion")
            columns.forEachIndexed { index, title ->
                headerRow.createCell(index).setCellValue(title)
            }

            // Data rows start at index 1 because row 0 holds the headers.
            payments.forEachIndexed { index, payment ->
                val row = sheet.createRow(index + 1)
                // The id is written as a number cell, so it is converted to Double.
                row.createCell(0).setCellValue(payment.id.toDouble())
                // A missing amount is written as 0.0 and a missing name or label as an empty
                // string, so no cell is left without a value.
                row.createCell(1).setCellValue(payment.amount ?: 0.0)
                row.createCell(2).setCellValue(payment.payerName ?: "")
                row.createCell(3).setCellValue(payment.dateOnly)
                row.createCell(4).setCellValue(payment.timeOnly)
                row.createCell(5).setCellValue(payment.label ?: "")
                row.createCell(6).setCellValue(payment.text)
            }

            // A second-resolution timestamp gives each export its own file name in the cache.
            val timestamp = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"))
            val fileName = "HISTORICO_YAPE_AL_$timestamp.xlsx"
            // Guardar en caché
            val cacheFile = java.io.File(getApplication<Application>().cacheDir, fileName)

            // use closes the stream even when write throws.
            java.io.FileOutputStream(cacheFile).use { outputStream ->
                workbook.write(outputStream)
            }

            // Generar URI compartible
            val authority = "${getApplication<Application>().packageName}.fileprovider"
            androidx.core.content.FileProvider.getUriForFile(
                getApplication(),
                authority,
                cacheFile
            )
        } finally {
            // Closed in finally, so the workbook is released even when building, writing or
            // sharing fails.
            workbook.close()
        }
    }
}
