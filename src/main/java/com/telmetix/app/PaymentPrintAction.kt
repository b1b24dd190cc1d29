package com.telmetix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.sText

/**
 * The error text is set only when the print window cannot open.
 */
private class PrintAction(private val context: Context, private val doc: JsonObject, private val errorState: MutableState<String>) : (() -> Unit) { override fun invoke() { printServiceDocument(context, doc.sText("title"), doc.sText("html")) { errorState.value = "Yazdırma penceresi açılamadı." } } }
