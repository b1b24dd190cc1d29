/*
 * Renders the pending media item at an index in a card. The item goes to
 * `serviceTicketMediaCard25` together with the caller's permissions, the read-only flag, the
 * coroutine scope, the media outbox and the shared busy, refresh, error and discard states.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.PendingServiceMedia
import com.telmetix.app.data.ServiceMediaOutbox
import kotlinx.coroutines.CoroutineScope

internal class ItemsCard8(
  private val items: List<Any?>,
  private val permissions: Set<String>,
  private val dayReadOnly: Boolean,
  private val scope: CoroutineScope,
  private val busy: MutableState<String>,
  private val mediaStore: ServiceMediaOutbox,
  private val refresh: MutableState<Int>,
  private val error: MutableState<String>,
  private val discardMedia: MutableState<PendingServiceMedia?>,
) {
@Composable operator fun invoke(receiver: LazyItemScope, index: Int) {
  // The list is untyped, so an element that is not PendingServiceMedia, including null, makes this
  // cast throw while the card is composed.
  val media = items[index] as PendingServiceMedia
  Card {
    serviceTicketMediaCard25(
      media = media,
      permissions = permissions,
      dayReadOnly = dayReadOnly,
      scope = scope,
      busy = busy,
      mediaStore = mediaStore,
      refresh = refresh,
      error = error,
      discardMedia = discardMedia,
    )
  }
}
}
