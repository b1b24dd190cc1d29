/*
 * Maps a list position to the content type that contentType gives the item there.
 */
package com.telmetix.app

class AnnouncementItemTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        val item = items[i]
        return contentType(item)
    }
}
