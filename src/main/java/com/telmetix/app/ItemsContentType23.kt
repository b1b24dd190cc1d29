/*
 * Maps a list index to the content type of the item at that index by passing `items[index]` to the
 * wrapped function.
 */
package com.telmetix.app

import kotlin.jvm.functions.Function1

internal class ItemsContentType23(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int) = contentType(items[index])
}
