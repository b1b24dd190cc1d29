/*
 * Holds HTML to print with an optional paper media size.
 */
package com.telmetix.app

import android.print.PrintAttributes

internal data class NativePrintSheet(val html: String, val paper: PrintAttributes.MediaSize?)
