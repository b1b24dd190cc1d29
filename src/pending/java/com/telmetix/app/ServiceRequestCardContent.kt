/*
 * Renders the decision section for one service request inside a lazy list item, and sends approve
 * or reject calls from it. The composable reads the MutableState values held by the caller to
 * decide what is shown and enabled. Its click handlers write those same states back, so each
 * change triggers recomposition. The customer choice (a menu pick or the create flag) and the note
 * feed the approval body, while rejection uses only the note. Each send sets saving for its whole
 * run; on success it clears detail and id and reloads rows, and on failure it writes only error.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.MobileUsagePolicy
import com.telmetix.app.data.ServiceRequestManagement
import com.telmetix.app.data.ServiceRequestRow
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Decision card for one service request; all state is owned by the caller and only read or written
 * here.
 */
internal class ServiceRequestCardContent(
    private val result: ServiceRequestManagement,
    private val request: ServiceRequestRow,
    private val note: MutableState<String>,
    private val customerMenu: MutableState<Boolean>,
    private val saving: MutableState<Boolean>,
    private val createCustomer: MutableState<Boolean>,
    private val selectedCustomer: MutableState<Long?>,
    private val loading: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val error: MutableState<String>,
    private val success: MutableState<String>,
    private val detail: MutableState<ServiceRequestManagement?>,
    private val id: MutableState<Long?>,
    private val rows: MutableState<List<ServiceRequestRow>>
) {
    /**
     * Every label and enabled flag is recomputed from the current state values on each
     * recomposition, because reading .value here subscribes this composable to those states.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = "Başvuruyu sonuçlandır",
                style = MaterialTheme.typography.titleMedium
            )
            // Customer controls appear only when acceptance is allowed. With canReject alone, the
            // card shows just the note field, the policy hint and the reject button.
            if (result.canAccept) {
                Box(Modifier) {
                    // Picking a card is locked while a new customer is to be created, so only one
                    // customer source is sent.
                    KobiOutlinedButton(
                        onClick = { customerMenu.value = true },
                        enabled = !saving.value &&
                                !createCustomer.value,
                        content = { Text(text = selectedCustomer.value?.let { customerId ->
                            result.customers.firstOrNull { it.id == customerId }?.name
                        } ?: "Müşteri Kartı Seç") }
                    )
                    // Menu visibility is driven only by customerMenu, so both a pick and a dismiss
                    // must set it back to false.
                    DropdownMenu(
                        expanded = customerMenu.value,
                        onDismissRequest = { customerMenu.value = false }
                    ) {
                        // Items are emitted in list order. The button label later maps the chosen
                        // id back to a name with firstOrNull, and shows the placeholder text when
                        // that id is no longer in result.customers.
                        result.customers.forEach { customer ->
                            DropdownMenuItem(
                                text = { Text(text = customer.name) },
                                onClick = {
                                    selectedCustomer.value = customer.id
                                    customerMenu.value = false
                                }
                            )
                        }
                    }
                }
                // The customer list is not filtered in this code, so this static hint is the only
                // on-screen note of that limit.
                Text(
                    text = "Telefon eşleşmesi olmayan kart kullanılamaz."
                )
                // Creating a customer is offered only when the request has no linked customer yet.
                if (request.customerId == null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Ticking the box clears any picked card, and unticking it leaves
                        // selectedCustomer null, so the user must pick again. If customerId is
                        // also null, the approve button then stays disabled.
                        Checkbox(
                            checked = createCustomer.value,
                            onCheckedChange = {
                                createCustomer.value = it
                                if (it) selectedCustomer.value = null
                            },
                            enabled = !saving.value
                        )
                        Text(
                            "Başvuru bilgileriyle yeni müşteri oluştur"
                        )
                    }
                }
            }
            // Editing is locked while saving. The note is read when the send runs rather than at
            // the click, so the lock keeps the sent text stable.
            OutlinedTextField(
                value = note.value,
                onValueChange = { note.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !saving.value,
                label = { Text(text = "Karar notu") }
            )
            // Decisions need a note, no running request and an online policy.
            val enabled = !saving.value &&
                    !loading.value &&
                    note.value.isNotBlank() &&
                    MobileUsagePolicy.autoSend
            // Same flag as in enabled, so the hint shows exactly when the buttons are blocked by
            // policy.
            if (!MobileUsagePolicy.autoSend) {
                Text(
                    "Başvuruyu sonuçlandırmak için çevrimiçi olun."
                )
            }
            if (result.canAccept) {
                // Approval also needs one customer source: a picked card, a customer already
                // linked to the request, or the create flag. For example, with no pick, no link
                // and the box unticked, the button stays disabled even when a note is filled in.
                KobiButton(
                    onClick = { scope.launch { saving.value = true; try {
                        // Runs first; if it throws, no approval is sent and its message becomes
                        // the error.
                        ensureMobileFreshSession()
                        // The timestamp is Instant.toString(), an ISO-8601 UTC text, and geo is
                        // always sent as null. createCustomer is sent even when false: picking
                        // card 42 gives customerId 42 with createCustomer false.
                        client.serviceRequestApprove(ServiceRequestBody(
                            note = note.value, customerId = selectedCustomer.value,
                            createCustomer = createCustomer.value,
                            terminalOrigin = origin,
                            geo = null, timestamp = Instant.now().toString()
                        ))
                        // Success text is set before the list reload, so a failing reload leaves
                        // it visible alongside the error.
                        success.value = "Başvuru onaylandı."
                        // Clearing error here removes any text left by an earlier failed attempt.
                        error.value = ""
                        // Clearing detail and id drops the decided request from view before rows
                        // is refreshed.
                        detail.value = null
                        id.value = null
                        // If this reload throws, detail and id are already null and rows keeps its
                        // old list, while the catch writes the error.
                        rows.value = client.listServiceRequests()
                    } catch (exception: Exception) {
                        // A null exception message yields an empty error text.
                        error.value = exception.message.orEmpty()
                    } finally {
                        // This runs on every outcome, so the controls unlock again after a failure
                        // and a retry is possible.
                        saving.value = false
                    } } }, enabled = enabled && (selectedCustomer.value != null || request.customerId != null ||
                            createCustomer.value),
                    content = { Text(text = "Onayla") }
                )
            }
            if (result.canReject) {
                // Rejection uses only the shared flag, so it works without any customer choice.
                KobiOutlinedButton(
                    onClick = {
                        scope.launch {
                            saving.value = true; try {
                                // Rejection sends only the note, origin and time; customerId and
                                // createCustomer go as null.
                                ensureMobileFreshSession(); client.serviceRequestReject(
                                    ServiceRequestBody(
                                        note.value,
                                        null,
                                        null, origin,
                                        null, Instant.now().toString()
                                    )
                                ); success.value = "Başvuru reddedildi."; error.value =
                                    ""; detail.value = null; id.value = null; rows.value =
                                    client.listServiceRequests()
                            } catch (exception: Exception) {
                                // Only error is written on failure; success keeps whatever an
                                // earlier call set.
                                error.value = exception.message.orEmpty()
                            } finally {
                                // This mirrors the approve path, so both buttons and the note
                                // field unlock together.
                                saving.value = false
                            }
                        }
                    },
                    enabled = enabled,
                    content = { Text(text = "Reddet") }
                )
            }
        }
    }
}
