/*
 * Runs when the ticket form is saved. It counts the attempt and stops while any validation problem
 * exists. Otherwise it builds a request map from the form states and launches
 * createServiceTicketAction in the given coroutine scope. The problems map is fixed at
 * construction, so the check uses the map as it was then.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Validates the form and submits the service ticket. */
internal class ServiceTicketSaveAction(
    private val problems: Map<String, String>,
    private val planned: String,
    private val operation: String,
    private val scope: CoroutineScope,
    private val attempts: MutableState<Int>,
    private val scrollField: MutableState<String?>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val createCustomer: MutableState<Boolean>,
    private val customerName: MutableState<String>,
    private val contactPhone: MutableState<String>,
    private val serviceAddress: MutableState<String>,
    private val customerType: MutableState<Long>,
    private val priceList: MutableState<Long>,
    private val createAsset: MutableState<Boolean>,
    private val deviceName: MutableState<String>,
    private val deviceBrand: MutableState<String>,
    private val deviceModel: MutableState<String>,
    private val personnel: MutableState<Long>,
    private val planning: Boolean,
    private val customer: MutableState<Long>,
    private val asset: MutableState<Long>,
    private val kind: MutableState<Int>,
    private val description: MutableState<String>,
    private val serialNumber: MutableState<String>,
    private val back: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Incremented before validation, so failed attempts are counted too.
        attempts.value++
        scrollField.value = problems.keys.firstOrNull()
        // scrollField now holds the first problem key, or null when there are none. Any problem
        // ends the call before error or busy change.
        if (problems.isNotEmpty()) return
        error.value = null
        busy.value = true
        // Null unless a new customer is being created. In that case the typed fields and the
        // customer type and price list ids are sent untrimmed.
        val newCustomer = if (createCustomer.value) mapOf<String, Any?>(
            "name" to customerName.value,
            "phone" to contactPhone.value,
            "address" to serviceAddress.value,
            "customerTypeId" to customerType.value,
            "priceListId" to priceList.value,
        ) else null
        val newAsset = if (createAsset.value) mapOf<String, Any?>(
            "name" to deviceName.value,
            "brand" to deviceBrand.value,
            "model" to deviceModel.value,
        ) else null
        // The personnel id is sent only in planning mode and is null otherwise.
        val personnelId = personnel.value.takeIf { planning }
        // Example: with createCustomer on, customerId is 0 and assetId is null whatever was
        // picked. Phone, address and serial are trimmed and sent as null when blank, while
        // description is trimmed but always sent.
        val body = mapOf<String, Any?>(
            "newCustomer" to newCustomer,
            "newAsset" to newAsset,
            "personnelId" to personnelId,
            "plannedAtUtc" to planned,
            "customerId" to if (createCustomer.value) 0L else customer.value.toLong(),
            // An existing asset is only sent when neither a new customer nor a new asset is being created.
            "assetId" to asset.value.toLong().takeIf { it != 0L && !createCustomer.value && !createAsset.value },
            "kind" to kind.value, "description" to description.value.trim(),
            "operationId" to operation, "contactPhone" to contactPhone.value.trim().takeIf { it.isNotEmpty() },
            "serviceAddress" to serviceAddress.value.trim().takeIf { it.isNotEmpty() },
            "serialNumber" to serialNumber.value.trim().takeIf { it.isNotEmpty() },
        )
        // invoke does not wait for the launched work, which receives back, error and busy to act
        // on.
        scope.launch { createServiceTicketAction(body, back, error, busy) }
    }
}
