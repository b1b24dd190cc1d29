/*
 * Builds the top app bar's action buttons from shared route, contract list and refresh state. A
 * Yeni button appears only on the list route when the loaded list allows managing; a null list
 * counts as not allowed. It routes to Edit(0L) and clears the notice. A Yenile button is always
 * shown. Both buttons are enabled only when ready is true; ready is a plain constructor value, so
 * it does not change for a given instance.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import com.telmetix.app.data.ContractList
import com.telmetix.design.KobiTextButton

private class TopAppBarActions(
    private val routeDelegate: MutableState<ContractDestination>,
    private val noticeDelegate: MutableState<String?>,
    private val ready: Boolean,
    private val indexDelegate: MutableState<ContractList?>,
    private val refreshDelegate: MutableIntState
) {
    @Composable
    operator fun invoke(`$this$TopAppBar`: RowScope) {
        // Reading the route by delegate makes the actions recompose whenever navigation changes.
        val route by routeDelegate
        // Creating a contract is offered only on the list and only to users who may manage contracts
        if (route == ContractDestination.List && indexDelegate.value?.canManage == true) {
            KobiTextButton(
                onClick = { routeDelegate.value = ContractDestination.Edit(0L); noticeDelegate.value = null },
                enabled = ready
            ) {
                Text("Yeni")
            }
        }
        KobiTextButton(
            onClick = { refreshDelegate.intValue += 1 },
            enabled = ready
        ) {
            Text("Yenile")
        }
    }
}
