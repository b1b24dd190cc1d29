/*
 * Clears the shared photo state, setting it to null each time it is invoked.
 */
package com.telmetix.app

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

private class ClearPhotoAction(
	private val photo: MutableState<Bitmap?>
) : Function0<Unit> {
	override fun invoke() {
		var self = this

		self.photo.value = null

		return
	}
}
