package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import com.telmetix.design.KobiTextButton

/**
 * Full-width load-more row. Each action holds only the shared limit state, so every instance built
 * across recompositions raises the same counter.
 */
internal class SelectionDialogLoadMoreItem(
    private val resultLimitDelegate: MutableIntState,
) : Function3<LazyItemScope, Composer?, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer?, changed: Int) {
        KobiTextButton(
            onClick = SelectionDialogIncreaseLimitAction(resultLimitDelegate),
            modifier = Modifier.fillMaxWidth(),
            content = { SelectionDialogLoadMoreLabel() }
        )
    }
}
