package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.BranchTicketVisit
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

internal class RefreshButton(
    private val ticket: Long,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val rowsDelegate: MutableState<List<BranchTicketVisit>>,
    private val scope: CoroutineScope,
    private val busyDelegate: MutableState<Boolean>,
    private val errorDelegate: MutableState<String>
) {
    /**
     * Needs a RowScope receiver, so it can only be called inside a Row. A new BranchTicketVisitsRefreshAction is
     * built on every recomposition. The enabled check matches BackButton's, so both disable
     * together.
     */
    @Composable
    operator fun RowScope.invoke() {
        TextButton(
            onClick = BranchTicketVisitsRefreshAction(
                ticket,
                identity,
                origin,
                rowsDelegate,
                scope,
                busyDelegate,
                errorDelegate
            ),
            enabled = !busyDelegate.value,
        ) { Text("Yenile") }
    }
}
