/*
 * Shows the announcements with a reload button, an error banner, a loading row or an empty text,
 * and the item cards. Two LaunchedEffects drive the screen: one keyed on the reload counter
 * fetches the list, and one keyed on markId marks an item read and then bumps that counter. While
 * a social post is open for review, the screen shows only that post and returns early.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.design.KobiOutlinedButton
import kotlin.coroutines.cancellation.CancellationException

/** The unread card's tint in the announcements list. */
internal val Aqua = Color(0xFFE0F2F1)

/**
 * The announcements list (Screen.Announcements): AnnouncementItemContent's cards; "Okundu yap"
 * marks one read on the server and the list is read again.
 */
@Composable
fun AnnouncementsScreen(back: () -> Unit, openService: (() -> Unit)? = null, openMarket: ((String) -> Unit)? = null) {
    val items = remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    val reload = remember { mutableStateOf(0) }
    // A non-null id asks the effect below to mark that announcement read; the effect resets it to
    // null when done.
    val markId = remember { mutableStateOf<Long?>(null) }
    val socialReview = remember { mutableStateOf<SocialReviewTarget?>(null) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    // "Yazıyı / yorumu aç" opens the post's approval over the list.
    socialReview.value?.let { target -> SocialPostsScreen(target) { socialReview.value = null }; return }
    // The early return above takes this effect out of composition while a post is open, so the
    // effect is cancelled then and runs again when the review closes, fetching the list anew.
    LaunchedEffect(reload.value) {
        loading.value = true
        try {
            items.value = ApiProvider.api.announcements().data
            // Written only after a successful fetch, as the current instant's ISO text, under the
            // server's base URL.
            saveLastReadUtc(ApiProvider.baseURL, java.time.Instant.now().toString())
            error.value = null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error.value = e.userMessage("Bildirimler yüklenemedi.")
        } finally {
            loading.value = false
        }
    }
    LaunchedEffect(markId.value) {
        // The reset in finally reruns this effect with null, which stops here.
        val id = markId.value ?: return@LaunchedEffect
        try {
            ApiProvider.api.markAnnouncementRead(id)
            reload.value++
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error.value = e.userMessage("Bildirim okundu yapılamadı.")
        } finally {
            markId.value = null
        }
    }
    Scaffold(topBar = { PremiumTopBar("Bildirimler", back) }) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { KobiOutlinedButton(onClick = AnnouncementsReloadAction(reload), modifier = Modifier.fillMaxWidth()) { Text("Yenile") } }
            error.value?.let { message -> item { ErrorBanner(message) } }
            // Only the placeholder rows depend on loading; the items below are listed either way,
            // so the old list stays visible during a reload.
            if (loading.value) item { PremiumLoading(Modifier.fillMaxWidth()) }
            else if (items.value.isEmpty() && error.value == null) item { EmptyState("Bildirim yok.") }
            val rows = items.value
            items(rows.size) { index -> AnnouncementItemContent(rows, openMarket, openService, socialReview, markId)(this, index) }
        }
    }
}
