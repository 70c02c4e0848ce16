/*
 * Builds the app's Compose UI. MainScreen picks between the activation form and the payments view
 * from the activated flow. Both screens read everything from PaymentViewModel flows and send every
 * change back through its methods. Remembered local state holds only typed text, whether the last
 * code was refused, and which payment's label picker is open. The private helpers at the end
 * format amounts and countdowns.
 */
package unnamed

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Used as the type of the share intent for the exported workbook.
 */
const val XLSX_MIME = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

/** The app's screen: the activation form until a code is accepted, then the payments. */
@Composable
fun MainScreen(viewModel: PaymentViewModel) {
    // Collected with no initial value, so getActivatedFlow must be a StateFlow. A change
    // recomposes and swaps the screen.
    val activated by viewModel.getActivatedFlow().collectAsState()
    Surface(Modifier.fillMaxSize()) {
        if (activated) PaymentsContent(viewModel) else ActivationForm(viewModel)
    }
}

@Composable
fun ActivationForm(viewModel: PaymentViewModel) {
    var code by remember { mutableStateOf("") }
    var refused by remember { mutableStateOf(false) }
    val lockoutRemaining by viewModel.getLockoutRemainingFlow().collectAsState()
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Activación", style = MaterialTheme.typography.headlineSmall)
        // The field trims on every edit, so a typed trailing space is dropped at once and the
        // submitted code never has outer spaces.
        OutlinedTextField(
            value = code,
            onValueChange = { code = it.trim() },
            label = { Text("Código de activación") },
            singleLine = true,
        )
        // An empty field is still submitted and counts as a failed attempt. refused keeps the
        // negated result until the next press.
        Button(onClick = { refused = !viewModel.redeemActivationCode(code) }, enabled = lockoutRemaining <= 0) {
            Text("Activar")
        }
        // The lockout message wins over the refusal message, and the button stays disabled until
        // the remaining time reaches zero.
        if (lockoutRemaining > 0) {
            Text("Demasiados intentos. Espera ${formatRemaining(lockoutRemaining)}")
        } else if (refused) {
            Text("Código inválido")
        }
    }
}

/** Everything behind the activation check. */
@Composable
fun PaymentsContent(viewModel: PaymentViewModel) {
    val context = LocalContext.current
    val pending by viewModel.pendingActivationFlow.collectAsState()
    val pendingRemaining by viewModel.pendingDeadlineRemainingFlow.collectAsState()
    val serviceRunning by viewModel.getServiceRunningFlow().collectAsState()
    // These flows take an explicit initial value, so until the database emits, the screen shows
    // zero totals and no payments.
    val dailyTotal by viewModel.getDailyTotalFlow().collectAsState(initial = 0.0)
    val todayCount by viewModel.getTodayCountFlow().collectAsState(initial = 0)
    val weekTotal by viewModel.getWeekTotalFlow().collectAsState(initial = 0.0)
    val monthTotal by viewModel.getMonthTotalFlow().collectAsState(initial = 0.0)
    val payments by viewModel.getRecentPaymentsFlow().collectAsState(initial = emptyList())
    val customLabels by viewModel.getCustomLabelsFlow().collectAsState()
    // This sorted copy is recomputed only when the label set changes; the picker and the settings
    // list both use this order.
    val labels = remember(customLabels) { customLabels.sorted() }
    val autoLabel by viewModel.getAutoLabelEnabledFlow().collectAsState()
    val defaultLabel by viewModel.getDefaultAutoLabelFlow().collectAsState()
    val onlyFirstName by viewModel.getOnlyFirstNameFlow().collectAsState()
    val volumeBoost by viewModel.getVolumeBoostFlow().collectAsState()
    val targetVolume by viewModel.getTargetVolumeFlow().collectAsState()
    // Id of the payment whose label picker is open, or null when none, so at most one picker is
    // open at a time.
    var pickingFor by remember { mutableStateOf<Long?>(null) }
    var newLabel by remember { mutableStateOf("") }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // While an activation is pending, the countdown replaces the remaining-days line.
        Text(
            if (pending) "Activación pendiente: ${formatRemaining(pendingRemaining)}. Activa la captura para confirmarla."
            else "Licencia: ${viewModel.getRemainingActivationDays()} días restantes"
        )
        Text(if (serviceRunning) "Captura: ACTIVA" else "Captura: INACTIVA")

        HorizontalDivider()
        Text("Hoy: ${formatAmount(dailyTotal)} ($todayCount pagos)", style = MaterialTheme.typography.titleMedium)
        Text("Semana: ${formatAmount(weekTotal)}")
        Text("Mes: ${formatAmount(monthTotal)}")
        // The callback gets the exported file's URI or null. The read grant lets the chosen app
        // open that content URI, and null shows a toast instead.
        Button(onClick = {
            viewModel.exportAndShare { uri ->
                if (uri != null) {
                    val send = Intent(Intent.ACTION_SEND)
                        .setType(XLSX_MIME)
                        .putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    context.startActivity(Intent.createChooser(send, "Compartir Excel"))
                } else {
                    Toast.makeText(context, "No se pudo exportar el Excel", Toast.LENGTH_LONG).show()
                }
            }
        }) { Text("Exportar a Excel") }

        HorizontalDivider()
        Text("Pagos recientes", style = MaterialTheme.typography.titleMedium)
        // Tapping a payment's row opens its label picker. Tapping the open one closes it, and
        // tapping another moves the picker there.
        payments.forEach { payment ->
            Column(Modifier.fillMaxWidth().clickable { pickingFor = if (pickingFor == payment.id) null else payment.id }) {
                Text("${formatAmount(payment.amount)} - ${payment.payerName ?: "Desconocido"}")
                Text("${payment.dateOnly} ${payment.timeOnly}  ${payment.label ?: "Sin etiqueta"}")
            }
            if (pickingFor == payment.id) {
                // The appended null entry, shown as Ninguna, clears the payment's label.
                Row {
                    (labels + listOf<String?>(null)).forEach { label ->
                        TextButton(onClick = {
                            viewModel.updatePaymentLabel(payment.id, label)
                            pickingFor = null
                        }) { Text(label ?: "Ninguna") }
                    }
                }
            }
        }

        HorizontalDivider()
        Text("Etiquetas", style = MaterialTheme.typography.titleMedium)
        ToggleRow("Etiquetar automáticamente", autoLabel) { viewModel.setAutoLabelEnabled(it) }
        labels.forEach { label ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The whole row is selectable and the radio button has no handler of its own, so a
                // tap anywhere sets the default label once.
                Row(
                    Modifier.weight(1f).selectable(selected = label == defaultLabel) { viewModel.setDefaultAutoLabel(label) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(selected = label == defaultLabel, onClick = null)
                    Text(label)
                }
                TextButton(onClick = { viewModel.removeCustomLabel(label) }) { Text("Quitar $label") }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = newLabel,
                onValueChange = { newLabel = it },
                label = { Text("Nueva etiqueta") },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            // Blank input is ignored but the field is still cleared; a kept label is trimmed
            // first.
            TextButton(onClick = {
                if (newLabel.isNotBlank()) viewModel.addCustomLabel(newLabel.trim())
                newLabel = ""
            }) { Text("Agregar") }
        }

        HorizontalDivider()
        Text("Voz", style = MaterialTheme.typography.titleMedium)
        ToggleRow("Solo el primer nombre", onlyFirstName) { viewModel.setOnlyFirstName(it) }
        ToggleRow("Subir el volumen al hablar", volumeBoost) { viewModel.setUseVolumeBoost(it) }
        Text("Volumen: $targetVolume%")
        // onValueChange fires on every drag step and each value is rounded, e.g. 79.6 becomes 80;
        // the range keeps it within 0 to 100.
        Slider(
            value = targetVolume.toFloat(),
            onValueChange = { viewModel.setTargetVolume(it.roundToInt()) },
            valueRange = 0f..100f,
        )
    }
}

/**
 * The row handles the toggle and the Switch has no callback, so one tap anywhere calls onChange
 * once with the flipped value.
 */
@Composable
private fun ToggleRow(text: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().toggleable(value = checked, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

/**
 * Null becomes 0.00, and Locale.US fixes the dot as decimal mark, so 12.5 shows as S/ 12.50.
 */
private fun formatAmount(amount: Double?): String = String.format(Locale.US, "S/ %.2f", amount ?: 0.0)

/**
 * Rounds up to whole seconds, so 61001 ms gives 62 s, shown as 1:02, and 0 gives 0:00. Minutes are
 * not wrapped into hours, so an hour shows as 60:00.
 */
private fun formatRemaining(millis: Long): String {
    val seconds = (millis + 999) / 1000
    return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)
}
