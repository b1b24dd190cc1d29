/*
 * Lays out a picker for one commercial field: a title, an optional search box, a height-capped
 * scrolling option list and a close button. The query, the open flag and the change callback come
 * from the caller. They are passed to helper builders for the search handler, the list items and
 * the close action.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmetix.app.data.CommercialChoice
import com.telmetix.app.data.CommercialField
import com.telmetix.design.KobiTextButton
import java.util.Locale

internal class CampaignChoiceContent(
    private val field: CommercialField,
    private val options: List<CommercialChoice>,
    private val query: MutableState<String>,
    private val change: (String) -> Unit,
    private val open: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(field.label, style = MaterialTheme.typography.titleMedium)
            // The search box appears only for more than eight options. With eight or fewer, the
            // query cannot be edited here.
            if (options.size > 8) OutlinedTextField(query.value, remember { campaignChoiceQueryChange(query) }, label = searchLabel, singleLine = true)
            // Remembered once per composition, so the Turkish locale is not rebuilt on every
            // recomposition.
            val locale = remember { Locale.forLanguageTag("tr-TR") }
            // Capped at 340 dp, so a long option list scrolls inside the column instead of growing
            // it.
            LazyColumn(Modifier.heightIn(max = 340.dp), content = campaignChoiceItems(options, locale, query, change, open))
            KobiTextButton(remember { campaignChoiceClose(open) }, content = searchClose)
        }
    }
}
