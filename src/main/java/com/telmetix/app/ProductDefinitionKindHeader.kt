/*
 * Section header item with the kind's name upper-cased under Locale.ROOT, so device locale rules
 * don't apply.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import java.util.Locale

internal fun ProductDefinitionKindHeader(kind: Int): @Composable LazyItemScope.() -> Unit = {
    SectionLabel(productDefinitionKindName(kind).uppercase(Locale.ROOT))
}
