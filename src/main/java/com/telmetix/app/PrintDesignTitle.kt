/*
 * Picks the title text from the target's kind: one string for "template", another for any other
 * value.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PrintDesignTitle(
    private val target: PrintDesignTarget,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(if (target.kind == "template") "Çıktı tasarımı" else "Çıktı ayarları")
    }
}
