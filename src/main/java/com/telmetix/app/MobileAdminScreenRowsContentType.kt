/*
 * Maps a list index to its row's content type, typed to AdminRow instead of Any?.
 */
package com.telmetix.app

import com.telmetix.app.data.AdminRow

private class MobileAdminScreenRowsContentType(
    private val contentType: (AdminRow) -> Any?,
    private val items: List<AdminRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
