/*
 * Renders the pending vehicle-load card for a sales session and lets the user accept the load with
 * or without a password. When a transfer is present, it lists the source warehouse and each line,
 * then offers two buttons. Both buttons send the same "LOAD" status call through
 * kobiMobileSetVehicleTransferStatus. The shared state.deciding flag disables the inputs while a
 * call runs. The error holder shows any failure text inline.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sId
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText
import com.telmetix.design.KobiButton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun SalesVehicleLoadsContent(transfer: JsonObject?, state: SalesVehicleLoadsState, password: MutableState<String>, error: MutableState<String?>, transferId: Long?, base: String, scope: MobileSessionScope, coroutine: CoroutineScope, onRefreshFailure: (String) -> Unit, loads: List<JsonObject>, ) {
                                                                            // Everything below is driven by the transfer
                                                                            // argument; loads is accepted but not read here.
                                                                            Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                                                                // A null transfer shows only the muted empty
                                                                                // message, so neither button exists.
                                                                                if (transfer == null) {
                                                                                    Text("Bekleyen araç yüklemesi yok.", color = SalesSheetMuted)
                                                                                } else {
                                                                                    // A transferType of 4 selects the "ek yükleme"
                                                                                    // heading; any other value, including a missing one,
                                                                                    // shows the plain heading.
                                                                                    Text(if (sId(transfer, "transferType") == 4L) "Aracınıza ek yükleme yapıldı" else "Aracınıza yükleme yapıldı", style = MaterialTheme.typography.titleSmall, color = salesWarmText)
                                                                                    SalesCustomerValue("Kaynak depo", sText(transfer, "sourceWarehouse"))
                                                                                    // Quantity and unit are joined with a space, so "12"
                                                                                    // and "kg" become "12 kg". The product code line
                                                                                    // appears only when the code is non-blank.
                                                                                    sRows(transfer, "lines").forEach { line -> Column { SalesCustomerValue(sText(line, "productName"), listOf(sText(line, "quantity"), sText(line, "unitSymbol")).joinToString(" ")); sText(line, "productCode").takeIf { it.isNotBlank() }?.let { Text(it, color = SalesSheetMuted, style = MaterialTheme.typography.bodySmall) } } }
                                                                                    // The field's text lives in the caller's
                                                                                    // MutableState, so it survives recomposition. It is
                                                                                    // read only by the password button.
                                                                                    OutlinedTextField(password.value, { password.value = it }, label = { Text("Parola") }, enabled = !state.deciding, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true, modifier = Modifier.fillMaxWidth())
                                                                                    // Each button clears this message before it calls
                                                                                    // the server, so only the latest failure is shown.
                                                                                    error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                                                                                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                                                                        // Sends the status with no password argument. On
                                                                                        // success, or when kobiAuthExpired matches, the
                                                                                        // message goes to onRefreshFailure. Other errors
                                                                                        // become inline text. The deciding flag is reset
                                                                                        // after runCatching on either path.
                                                                                        KobiButton(onClick = { coroutine.launch { state.deciding = true; error.value = null; runCatching { kobiMobileSetVehicleTransferStatus(base, scope.token, transferId, "LOAD") }.onSuccess { onRefreshFailure("Araç yüklemesi alındı") }.onFailure { if (kobiAuthExpired(it)) onRefreshFailure("Oturum sona erdi. Lütfen tekrar giriş yapın.") else error.value = kobiReadableError(it, "Araç hareketi tamamlanamadı") }; state.deciding = false } }, enabled = !state.deciding, colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = Color(0xFFB91C1C), contentColor = Color.White)) { Text("Onaylıyorum") }
                                                                                        // Enabling checks the untrimmed password, but the
                                                                                        // call sends the trimmed one. For example, "  "
                                                                                        // enables the button and sends an empty string.
                                                                                        KobiButton(onClick = { coroutine.launch { state.deciding = true; error.value = null; runCatching { kobiMobileSetVehicleTransferStatus(base, scope.token, transferId, "LOAD", password.value.trim()) }.onSuccess { onRefreshFailure("Araç yüklemesi alındı") }.onFailure { if (kobiAuthExpired(it)) onRefreshFailure("Oturum sona erdi. Lütfen tekrar giriş yapın.") else error.value = kobiReadableError(it, "Araç hareketi tamamlanamadı") }; state.deciding = false } }, enabled = !state.deciding && password.value.isNotEmpty(), colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = Color(0xFF15803D), contentColor = Color.White)) { Text("Parola ile") }
                                                                                    }
                                                                                }
                                                                            }
}
