/*
 * Removes one pending media item from the outbox once `requireServiceChanges` succeeds, writing an
 * error message into the shared state if either step throws, and finally clearing `discardMedia`.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.PendingServiceMedia
import com.telmetix.app.data.ServiceMediaOutbox
import kotlin.jvm.functions.Function0

internal class ServiceTicketDiscardAction(
  private val outbox: ServiceMediaOutbox?,
  private val media: PendingServiceMedia,
  private val error: MutableState<String>,
  private val discardMedia: MutableState<PendingServiceMedia?>,
) : Function0<Unit> {
  override fun invoke() {
    // A failed removal is reported, but the discard dialog is closed either way.
    runCatching {
        requireServiceChanges()
        // When the outbox is null nothing is removed and no error is set.
        outbox?.remove(media)
      }.onFailure { error.value = "Dosya kaldırılamadı." }
    discardMedia.value = null
  }
}
