/*
 * Holds two HTML renderings of a print, one narrow and one wide.
 */
package com.telmetix.app.data

data class CashierPrintHtml(val narrow: String, val wide: String)
