package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

/**
 * Phone, email and address are passed to ContactActions by position, in that order.
 */
private class ContactRow(private val context: Context, private val c: JsonObject) { @Composable operator fun invoke(itemScope: LazyItemScope) { ContactActions(context, text(c, "phone"), text(c, "email"), text( c, "address")) } }
