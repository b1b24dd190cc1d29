/*
 * Maps a list position to the key that key computes for that item.
 */
package com.telmetix.app

class AnnouncementItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        val item = items[i]
        return key(item)
    }
}
