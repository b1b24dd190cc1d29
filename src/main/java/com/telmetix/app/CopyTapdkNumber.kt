/*
 * Copies the shared tapdkNumber text to the system clipboard as a plain-text clip when invoked.
 */
package com.telmetix.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableState

internal class CopyTapdkNumber(
    private val context: Context,
    private val tapdkNumber: MutableState<String>,
) : () -> Unit {
    override fun invoke() {

        // If the clipboard service lookup returns null, the safe call skips the copy; trimming
        // turns "  12 " into "12".
        context.getSystemService(
                ClipboardManager::class.java
            )

            ?.setPrimaryClip(

                ClipData.newPlainText(

                    "TAPDK sicil numarası",

                    tapdkNumber.value.trim()

                )

            )

    }
}
