package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope

// The print design editor's state as its save reads and writes it.
internal fun printDesignEditorSelected(selected: MutableState<Set<String>>): Set<String> = selected.value

internal fun printDesignEditorOrder(order: MutableState<List<String>>): List<String> = order.value

internal fun printDesignEditorBusy(busy: MutableState<Boolean>): Boolean = busy.value

internal fun printDesignEditorSetBusy(busy: MutableState<Boolean>, value: Boolean) {
    busy.value = value
}

internal fun printDesignEditorSetError(error: MutableState<String?>, message: String?) {
    error.value = message
}

// True while the session and server the editor was opened for are still active.
internal fun printDesignEditorCurrent(identity: MobileSessionScope, origin: String): Boolean =
    identity == ApiProvider.currentScope && origin == ApiProvider.baseURL

// "Aktif · Varsayılan", "Pasif", ...: the row's status as the print designs list shows it.
internal fun JsonObject.printStatus(): String = printStatus(this)
