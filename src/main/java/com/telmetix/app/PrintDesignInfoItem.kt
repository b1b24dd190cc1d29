/*
 * Renders the single info row of the print design list: a fixed headline, with the product code
 * mode label read from info as supporting text. Unlike the per-index row classes it takes only the
 * LazyItemScope. A click is allowed only when editable and passes the shared targetState to
 * PrintDesignTargetClick.
 */
package com.telmetix.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import com.telmetix.app.data.sId

internal class PrintDesignInfoItem(
    private val info: JsonObject,
    private val editable: Boolean,
    private val targetState: MutableState<PrintDesignTarget?>
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // productCodeMode is 1-based; unknown modes show an empty label
        val productCodeMode = sId(info, "productCodeMode").toInt()
        // For example, mode 3 maps to index 2, "Barkod", while mode 0 gives index -1, where
        // getOrNull yields null.
        val modeLabel =
            listOf("Ürün kodu", "Tedarikçi ürün kodu", "Barkod").getOrNull(productCodeMode - 1) ?: ""
        ListItem(
            headlineContent = { PrintDesignInfoHeadline() },
            supportingContent = { PrintDesignInfoText(modeLabel) },
            modifier = Modifier.clickable(
                enabled = editable,
                onClick = PrintDesignTargetClick(targetState)
            )
        )
    }
}
