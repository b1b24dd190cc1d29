/*
 * Composable lazy-list row that reads the phone, email and address texts from the JSON object and
 * passes them, with the Context, to ContactActions.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class ContactRow(private val context: Context, private val c: JsonObject) { @Composable operator fun invoke(itemScope: LazyItemScope) { ContactActions(context, c.text("phone"), c.text("email"), c.text("address")) } }
