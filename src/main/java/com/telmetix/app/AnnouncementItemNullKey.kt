/*
 * Key function that ignores its argument and always returns null.
 */
package com.telmetix.app

object AnnouncementItemNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?) = null
}
