/*
 * Each call overwrites the service draft state with the fixed pair 0L to 5, replacing any pending
 * asset draft.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import kotlin.Pair

internal class CustomerDetailServiceDraftResetAction(
    private val serviceDraftState: MutableState<Pair<Long, Int>?>,
) : Function0<Unit> {
    override fun invoke() {
        serviceDraftState.value = 0L to 5
    }
}
