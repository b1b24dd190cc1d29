package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import kotlin.jvm.functions.Function3

/**
 * List item that shows a banner for a message fixed at construction.
 */
internal class PersonnelScreenErrorItem(
    private val message: String,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        // The item is skipped when (p3 and 81) equals 16 and the composer allows skipping.
        if ((p3 and 81) == 16 && p2.getSkipping() == true) {
            p2.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1392178340, p3, -1, "com.telmetix.app.PersonnelScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:2128)");
        }
        // A new message needs a new instance, because message never changes.
        MainActivityKt.ErrorBanner(message, p2, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
