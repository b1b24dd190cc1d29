/*
 * Maps a commercial field to its key, returned as an untyped identity value.
 */
package com.telmetix.app

import com.telmetix.app.data.CommercialField

internal object FieldKeySelector : (CommercialField) -> Any {

    override fun invoke(
        field: CommercialField,
    ): Any {
        return field.key
    }
}
