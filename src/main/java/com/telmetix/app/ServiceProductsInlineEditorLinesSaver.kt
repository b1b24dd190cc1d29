/*
 * Serializes the line list to a JSON string with a fresh Gson instance, ignoring the saver scope;
 * ServiceProductsInlineEditorParseLines reads that string back.
 */
package com.telmetix.app

import androidx.compose.runtime.saveable.SaverScope
import com.google.gson.Gson

/** Satırları kaydetmek için JSON'a çevirir. */
internal object ServiceProductsInlineEditorLinesSaver : (SaverScope, List<DocumentLineState>) -> String {
    override fun invoke(scope: SaverScope, value: List<DocumentLineState>): String {
        return Gson().toJson(value)
    }
}
