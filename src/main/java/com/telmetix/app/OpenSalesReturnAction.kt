/*
 * No-argument callback that opens a SalesReturn document for the JSON object's id field.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private class OpenSalesReturnAction(private val openDocument: (DocumentKind, Long) -> Unit, private val x: JsonObject) : () -> Unit { override fun invoke() = openDocument(DocumentKind.SalesReturn, long( x, "id")) }
