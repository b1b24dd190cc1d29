package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.sourceInformation
import com.telmetix.app.data.FieldActivityEntry

/**
 * Renders one entry row, looked up by index in the captured list.
 */
class FieldActivityEntryItem(
    private val items: List<FieldActivityEntry>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Mark which parameters changed so the row can be skipped otherwise
        var dirty = changed
        // Only probes the composer when the caller left a parameter's state unknown. 0x4 and 0x20
        // mark a change; 0x2 and 0x10 mark no change.
        if (changed and 0x6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // Throws if index is past the end, so the lazy list's item count must come from this same
        // list.
        val entry = items[index]
        composer.startReplaceGroup(1662643665)
        ActivityEntry(entry)
        composer.endReplaceGroup()
    }
}
