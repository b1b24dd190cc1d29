/*
 * Holds a rendered label preview: its file, bitmap, page count and size.
 */
package com.telmetix.app

import android.graphics.Bitmap
import java.io.File

data class LabelPreview(
  val file: File,
  val bitmap: Bitmap,
  val pages: Int,
  val width: Int,
  val height: Int,
)
