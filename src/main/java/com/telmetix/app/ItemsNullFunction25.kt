/*
 * Ignores its argument and always returns null, whatever value it receives.
 */
package com.telmetix.app

import kotlin.jvm.functions.Function1

internal object ItemsNullFunction25 : Function1<Any?, Nothing?> {
  override fun invoke(p: Any?) = null
}
