/*
 * Glue of the sales field's shared look (SalesFieldUi.kt): the labels of its buttons and dialog,
 * the tablet sheet's window, the hop back to the main thread, and the receiver forms of its
 * money and date formats that some screens call.
 */
package com.telmetix.app

import android.os.Handler
import android.os.Looper
import android.view.Window
import android.view.WindowManager
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import java.math.BigDecimal

@Composable internal fun searchClearLabel() = Text("Temizle")
@Composable internal fun rejectedActionLabel() = Text("Kaydı kaldır")
@Composable internal fun rejectedConfirmLabel() = Text("Kaldır")
@Composable internal fun rejectedDismissLabel() = Text("Vazgeç")
@Composable internal fun rejectedTitleLabel() = Text("Reddedilen kayıt")

/** On a tablet the sheet's dialog window takes the whole screen. */
internal fun applyTabletWindow(window: Window?) {
    window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
}

/** Runs [block] on the main thread. */
internal fun ui(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

internal fun BigDecimal.sfMoney() = sfMoney(this)
internal fun String.sfDate() = sfDate(this)
