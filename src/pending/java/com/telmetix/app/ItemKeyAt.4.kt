/*
 * Adapts a per-item key function to lookup by index into items.
 */
package com.telmetix.app

class ItemKeyAt(
  private val key: Function1<Any?, Any?>,
  private val items: List<Any?>
) : Function1<Int, Any?> {
  override fun invoke(it: Int): Any? {
    return key(items[it])
  }
}
