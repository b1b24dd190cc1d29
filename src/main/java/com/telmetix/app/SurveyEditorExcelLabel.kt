/*
 * Builds the button's row content and picks the caption from the Excel state: one prompt while
 * getEditorExcel returns null, and a change prompt once a file is set.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class SurveyEditorExcelLabel(
    private val excel: MutableState<String?>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(textButtonScope: RowScope) = Text(
        if (getEditorExcel(excel) == null) "Müşteri Excel dosyası seç" else "Excel dosyasını değiştir",
    )
}
