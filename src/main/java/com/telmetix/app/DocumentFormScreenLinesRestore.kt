/*
 * Parses JSON array text into DocumentLineState objects with a new Gson instance, returning them
 * as a list.
 */
package com.telmetix.app

import com.google.gson.Gson

object DocumentFormScreenLinesRestore : (String) -> List<DocumentLineState> {
    override fun invoke(json: String): List<DocumentLineState> =
        Gson().fromJson(json, Array<DocumentLineState>::class.java).toList()
}
