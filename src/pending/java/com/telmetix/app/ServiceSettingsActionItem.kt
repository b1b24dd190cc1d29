/*
 * Lazy-list item that shows a button for loading the service settings form again. A click passes
 * the coroutine scope, busy and error state, session and origin to runAction, along with a block
 * that calls load with the same form and values states.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.ServiceSettingsForm
import kotlinx.coroutines.CoroutineScope

/**
 * The MutableState fields are held by reference, so the list item and the screen that owns them
 * see the same state.
 */
internal class ServiceSettingsActionItem(
  private val identity: MobileSessionScope,
  private val origin: String,
  private val form: androidx.compose.runtime.MutableState<ServiceSettingsForm?>,
  private val values: androidx.compose.runtime.MutableState<Map<String, String>>,
  private val coroutine: CoroutineScope,
  private val busy: androidx.compose.runtime.MutableState<Boolean>,
  private val error: androidx.compose.runtime.MutableState<String?>,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {
  @Composable
  override
  fun invoke(
    p1: androidx.compose.foundation.lazy.LazyItemScope,
    p2: Int,
  ) {
    // Reloads the settings form while the busy/error state is handled by runAction.
    Button(onClick = {
      runAction(coroutine, busy, identity, origin, error) {
        load(identity, origin, form, values)
      }
    }) {
      ServiceSettingsButtonLabel()
    }
  }
}
