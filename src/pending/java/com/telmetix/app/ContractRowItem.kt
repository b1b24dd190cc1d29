package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.sourceInformation
import androidx.compose.ui.Modifier

import com.telmetix.app.data.ContractRow

import kotlin.jvm.internal.Lambda

/**
 * Renders one clickable contract row card. Clicks go through route and notice.
 */
class ContractRowItem(
    private val rows: List<ContractRow>,
    private val ready: Boolean,
    private val route: MutableState<ContractDestination>,
    private val notice: MutableState<String>
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        // The scope is compared only when its bits are unset. 4 means changed, 2 means unchanged.
        if ((changed and 6) == 0) {
            dirty = changed or if (composer.changed(itemScope)) 4 else 2
        }
        // The index is compared only when its bits are unset. 32 means changed, 16 means
        // unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        val row = rows[index]
        composer.startReplaceGroup(1091815950)
        val modifier = Modifier.fillMaxWidth()
        val enabled = ready
        composer.startReplaceGroup(-241873443)
        // `or` is used instead of `||` so all three changed() calls always run. Each call
        // stores its value, so a skipped call would shift the later comparisons.
        val invalid = composer.changed(route) or composer.changed(row) or composer.changed(notice)
        var remembered = composer.rememberedValue()
        if (invalid || remembered === Composer.Empty) {
            remembered = `SalesContractsScreenKt$SalesContractsScreen$4$1$3$3$1$1`(row, route, notice)
            composer.updateRememberedValue(remembered)
        }
        val onClick = remembered as () -> Unit
        composer.endReplaceGroup()
        // While ready is false the card ignores taps. Its content lambda captures only row.
        Card(modifier.clickable(enabled = enabled, onClick = onClick), null, null, null, null, rememberComposableLambda(-1081646243, true, `SalesContractsScreenKt$SalesContractsScreen$4$1$3$3$2`(row)))
        composer.endReplaceGroup()
    }
}
