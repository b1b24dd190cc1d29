/*
 * Reads the item at an index from the list and returns the wrapped function's content type for
 * that item.
 */
package com.telmetix.app

import kotlin.jvm.functions.Function1

internal class ItemsContentType3(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int) = contentType(items[index])
}
