/*
 * When invoked, sets the shared pending-media state to null, which discards whatever media was
 * held there.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.PendingServiceMedia

private class DiscardMediaAction(
    private val discardMedia: MutableState<PendingServiceMedia?>
) : () -> Unit {
    override fun invoke() {
        discardMedia.value = null
    }
}
