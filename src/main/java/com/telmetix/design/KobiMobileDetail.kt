/*
 * Supplies the pieces a catalog detail screen is built from. The notice maps a two-value tone onto
 * the app's existing banners. The card is a Material3 Card that gives its content a padded, evenly
 * spaced column. The header is a run of Text lines meant to be called inside such a column, since
 * it emits several siblings without its own layout. No state is held; everything is drawn from the
 * arguments on each composition.
 */
package com.telmetix.design

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telmetix.app.ErrorBanner
import com.telmetix.app.Muted
import com.telmetix.app.NoticeBanner
import com.telmetix.app.Surface
import com.telmetix.app.Teal

// The record card, header and status notice of the catalog's detail screens.

enum class KobiMobileStatusTone { Info, Error }

/**
 * Error shows ErrorBanner; Info, the only other tone, shows NoticeBanner.
 */
@Composable
fun KobiMobileStatusNotice(message: String, tone: KobiMobileStatusTone) =
    if (tone == KobiMobileStatusTone.Error) ErrorBanner(message) else NoticeBanner(message)

@Composable
fun KobiMobileDesignCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The radius is 18dp, not the 16dp CardShape used on the admin screens; the container uses the
    // app's Surface colour.
    Card(modifier, shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = Surface)) {
        // Children run in the ColumnScope handed to content, 6dp apart inside 14dp of padding.
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp), content = content)
    }
}

/** The record's title block; [media] names its primary image, which the gallery below shows. */
@Composable
fun KobiMobileDetailHeader(media: String?, noImage: Boolean, title: String, subtitle: String, status: String, detail: String) {
    Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
    // A blank or whitespace-only subtitle is skipped rather than leaving an empty line.
    if (subtitle.isNotBlank()) Text(subtitle, color = Muted)
    // Only the exact text "Aktif" is drawn in Teal; any other status, including a different case,
    // uses the theme's error colour.
    Text(status, color = if (status == "Aktif") Teal else MaterialTheme.colorScheme.error)
    if (detail.isNotBlank()) Text(detail, color = Muted)
    // Either flag is enough to show the note; the media text itself is never drawn here.
    if (noImage || media == null) Text("Görsel yok", color = Muted, style = MaterialTheme.typography.bodySmall)
}
