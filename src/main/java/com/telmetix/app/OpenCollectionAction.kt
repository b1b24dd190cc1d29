/*
 * No-argument callback that opens a Collection document for the JSON object's id field.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private class OpenCollectionAction(private val openDocument: (DocumentKind, Long) -> Unit, private val x: JsonObject) : () -> Unit { override fun invoke() = openDocument(DocumentKind.Collection, long( x, "id")) }
