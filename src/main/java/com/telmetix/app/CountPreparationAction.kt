/*
 * Callable that closes the count offer and then passes every captured state holder and setting to
 * salesFieldOverviewPrepareCount. This lets a UI click start count preparation without building a
 * lambda inline.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

internal class CountPreparationAction(
    private val offerCount: MutableState<Boolean>,
    private val hasCount: Boolean,
    private val base: String,
    private val scope: MobileSessionScope,
    private val coroutine: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val context: Context,
    private val permissions: Set<String>,
    private val quantities: MutableState<Map<String, String>>,
    private val countQuery: MutableState<String>,
    private val countError: MutableState<String?>,
    private val counting: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // The offer flag is cleared first, so it is already false before
        // salesFieldOverviewPrepareCount runs, whatever that call then does.
        offerCount.value = false
        salesFieldOverviewPrepareCount(
            hasCount = hasCount,
            base = base,
            scope = scope,
            coroutine = coroutine,
            busy = busy,
            context = context,
            permissions = permissions,
            quantities = quantities,
            countQuery = countQuery,
            countError = countError,
            counting = counting,
            error = error,
        )
    }
}
