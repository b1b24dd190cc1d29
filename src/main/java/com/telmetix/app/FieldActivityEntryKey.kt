/*
 * Uses an activity entry's id as its key.
 */
package com.telmetix.app

import com.telmetix.app.data.FieldActivityEntry

internal object FieldActivityEntryKey : Function1<FieldActivityEntry, Any> {
    override fun invoke(entry: FieldActivityEntry): Any {
        return entry.id
    }
}
