/*
 * Does nothing when invoked: it returns Unit and changes no state.
 */
package com.telmetix.app

import kotlin.jvm.functions.Function0

internal object ServiceTicketDismissAction7 : Function0<Unit> {
  override fun invoke() = Unit
}
