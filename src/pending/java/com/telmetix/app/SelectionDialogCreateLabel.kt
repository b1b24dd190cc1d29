package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

internal class SelectionDialogCreateLabel(
    private val normalizedQuery: String,
) : Function3<RowScope, Composer?, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer?, changed: Int) {
        // Shows the query exactly as SelectionDialogCreateAction passes it to create.
        Text("Ürünü kaydet: $normalizedQuery")
    }
}
