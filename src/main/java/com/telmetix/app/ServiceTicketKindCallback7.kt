/*
 * Accepts a document kind and a Long, ignores both and returns Unit.
 */
package com.telmetix.app

import kotlin.jvm.functions.Function2

internal object ServiceTicketKindCallback7 : Function2<DocumentKind, Long, Unit> {
  override fun invoke(p1: DocumentKind, p2: Long) = Unit
}
