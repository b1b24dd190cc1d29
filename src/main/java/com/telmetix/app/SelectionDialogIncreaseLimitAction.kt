/*
 * A click handler that raises the dialog's shared result limit, so readers of that int state
 * recompose with more rows, for example going from 80 to 160.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState

internal class SelectionDialogIncreaseLimitAction(
    private val resultLimitDelegate: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        // Show 80 more results.
        resultLimitDelegate.intValue = resultLimitDelegate.intValue + 80
    }
}
