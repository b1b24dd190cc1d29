/*
 * Small shared composables for list screens: a search field, a loading placeholder, a tappable
 * title, a code badge and previous/next buttons. None of them holds state; callers pass the values
 * and receive the callbacks. SearchBar fires one onSearch callback from two places. PremiumPager
 * emits its two buttons straight into the caller's layout.
 */
package com.telmetix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiTextButton

/** A search field that runs [onSearch] from its button or the keyboard's search key. */
@Composable
internal fun SearchBar(value: String, onValueChange: (String) -> Unit, placeholder: String, onSearch: () -> Unit) {
    // A controlled field: it shows value and reports edits through onValueChange, so the caller
    // decides what is kept, such as trimming or truncating. The trailing button and the keyboard's
    // search key both call the same onSearch.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(placeholder) },
        trailingIcon = { IconButton(onClick = onSearch) { Icon(Icons.Outlined.Search, contentDescription = "Ara") } },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSearch() }),
        singleLine = true,
    )
}

/** A grey placeholder row shown while a list loads. */
@Composable
internal fun PremiumSkeleton(height: Dp) {
    // Its height comes from the caller so the placeholder can match the row it stands in for.
    Box(Modifier.fillMaxWidth().height(height).background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(8.dp)))
}

/** A tappable title with an optional muted note under it. */
@Composable
internal fun LinkText(text: String, note: String?, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area responds to taps too.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp)) {
        Text(text, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall)
        // The note is drawn only when it is non-null and not blank.
        note?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}

/** A small code label. */
@Composable
internal fun Badge(text: String) {
    // Background before padding, so the tinted rounded area includes the padding around the text.
    Text(
        text,
        Modifier.background(MaterialTheme.colorScheme.secondaryContainer, RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 2.dp),
        style = MaterialTheme.typography.labelSmall,
    )
}

/** The list's foot: back when there is somewhere to go back to, forward when more can follow. */
@Composable
internal fun PremiumPager(hasPrevious: Boolean, hasRows: Boolean, hasNext: Boolean, previous: () -> Unit, next: () -> Unit) {
    // Both buttons are emitted into the caller's scope with no Row here, so the caller's layout
    // places them.
    KobiTextButton(onClick = previous, enabled = hasPrevious) { Text("Önceki") }
    // Forward needs both flags. A page with no rows keeps it disabled even when hasNext is true.
    KobiTextButton(onClick = next, enabled = hasNext && hasRows) { Text("Sonraki") }
}
