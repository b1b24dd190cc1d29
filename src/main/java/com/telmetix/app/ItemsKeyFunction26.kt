/*
 * Maps a list index to the key the wrapped function computes for the item there.
 */
package com.telmetix.app

import kotlin.jvm.functions.Function1

internal class ItemsKeyFunction26(
  private val key: (Any?) -> Any,
  private val items: List<Any?>,
) : Function1<Int, Any> {
  override fun invoke(index: Int) = key(items[index])
}
