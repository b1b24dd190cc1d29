/*
 * Adapts a per-item content-type function to index lookup; out-of-range indexes throw.
 */
package com.telmetix.app

class ItemContentTypeAt(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<Any?>
) : Function1<Int, Any?> {
  override fun invoke(it: Int): Any? {
    return contentType(items[it])
  }
}
