/*
 * Lays out a form field's content in a full-width column and, when an error string is given, draws
 * a rounded border in the theme's error colour around it and shows the message underneath. A
 * change in scrollRequest scrolls the field into view, and requiredLabel marks labels of required
 * fields.
 */
package com.telmetix.app

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Appends an asterisk only when required, so "Name" becomes "Name *" and "Name" with required
 * false stays unchanged.
 */
fun requiredLabel(label: String, required: Boolean = true) = if (required) "$label *" else label

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MobileFormField(
    error: String?,
    scrollRequest: Int?,
    content: @Composable () -> Unit,
) {
    val focusRequester = remember { BringIntoViewRequester() }
    // The effect restarts only when scrollRequest changes, so callers must pass a new non-null
    // value, such as an incremented counter, for each scroll; repeating the same value or passing
    // null does nothing.
    LaunchedEffect(scrollRequest) {
        if (scrollRequest != null) focusRequester.bringIntoView()
    }
    val errorTint = MaterialTheme.colorScheme.error
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .bringIntoViewRequester(focusRequester)
            .then(
                if (error == null) Modifier
                else Modifier
                    .border(1.dp, errorTint, RoundedCornerShape(10.dp))
                    .padding(6.dp)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        content()
        if (error != null) {
            Text(error, color = errorTint, style = MaterialTheme.typography.bodySmall)
        }
    }
}
