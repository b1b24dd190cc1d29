package com.telmetix.app

import kotlin.jvm.functions.Function1

/**
 * Always returns null and never reads the value it is given.
 */
internal object ItemsNullFunction5 : Function1<Any?, Nothing?> {
  override fun invoke(p: Any?) = null
}
