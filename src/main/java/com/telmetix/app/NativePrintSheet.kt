package com.telmetix.app

import android.print.PrintAttributes

/**
 * A null paper matches printServiceDocument's nullable mediaSize.
 */
private data class NativePrintSheet(val html: String, val paper: PrintAttributes.MediaSize?)
