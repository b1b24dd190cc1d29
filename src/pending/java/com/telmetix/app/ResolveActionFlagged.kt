/*
 * Holds the same state holders, session scope, origin and coroutine scope as ResolveAction in a
 * no-argument callback. When invoked it calls resolveServiceRequest with the final flag set to
 * true instead of false.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceRequestManagement
import com.telmetix.app.data.ServiceRequestRow
import kotlinx.coroutines.CoroutineScope

internal class ResolveActionFlagged(
    private val resultArg: ServiceRequestManagement,
    private val scope: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val note: MutableState<String>,
    private val error: MutableState<String>,
    private val selectedCustomer: MutableState<Long?>,
    private val createCustomer: MutableState<Boolean>,
    private val success: MutableState<String>,
    private val detail: MutableState<ServiceRequestManagement?>,
    private val id: MutableState<Long?>,
    private val rows: MutableState<List<ServiceRequestRow>>,
) : () -> Unit {
    override fun invoke() {
        // resultArg goes in the same position that ResolveAction uses for result, so both classes
        // hand resolveServiceRequest the same argument order.
        resolveServiceRequest(
            scope,
            saving,
            loading,
            identity,
            origin,
            note,
            error,
            selectedCustomer,
            createCustomer,
            success,
            detail,
            id,
            rows,
            resultArg,
            true,
        )
    }
}
