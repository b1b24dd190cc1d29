/*
 * Adds one lazy-list item that passes the Android context and the supplier's phone, email and
 * address text fields to ContactActions.
 */
package com.telmetix.app

import android.content.Context

import androidx.compose.foundation.lazy.LazyListScope

import com.google.gson.JsonObject

internal class SupplierDetailContactActions(private val context: Context, private val supplier: JsonObject) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item { ContactActions(context, supplier.text("phone"), supplier.text("email"), supplier.text("address")) }
    }
}
