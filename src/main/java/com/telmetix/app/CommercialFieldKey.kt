/*
 * Function object that returns a CommercialField's key, typed as Any.
 */
package com.telmetix.app

import com.telmetix.app.data.CommercialField

internal object CommercialFieldKey : (CommercialField) -> Any {
    override fun invoke(it: CommercialField): Any = it.key
}
