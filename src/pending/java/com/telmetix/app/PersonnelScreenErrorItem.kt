package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposerKt
import kotlin.jvm.functions.Function3

/**
 * List item that shows a banner for a message fixed at construction.
 */
internal class PersonnelScreenErrorItem(
    private val message: String,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope) {
        // The item is skipped when (p3 and 81) equals 16 and the composer allows skipping.
        if ((p3 and 81) == 16 && p2.getSkipping() == true) {
            p2.skipToGroupEnd();
            return;
        }
        // A new message needs a new instance, because message never changes.
        MainActivityKt.ErrorBanner(message, p2, 0);
    }
}
