/*
 * Turns the whole DocumentLineState list into JSON text with a new Gson instance, without
 * consulting the SaverScope argument.
 */
package com.telmetix.app

import androidx.compose.runtime.saveable.SaverScope
import com.google.gson.Gson

object DocumentFormScreenLinesSaver : (SaverScope, List<DocumentLineState>) -> String {
    override fun invoke(saverScope: SaverScope, value: List<DocumentLineState>): String = Gson().toJson(value)
}
