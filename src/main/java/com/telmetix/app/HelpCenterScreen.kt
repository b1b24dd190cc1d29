/*
 * Shows an in-app help center. helpRoute turns relative help-page paths into HelpRoute values.
 * HelpCenterScreen keeps a back stack of those routes, loads the catalog and the current route's
 * article through ApiProvider.api, and passes its state holders to HelpCenterContent. HelpSection
 * draws one HelpBlock according to its kind, and HelpScreenshot fetches an allowed screenshot and
 * offers a full-screen pinch-zoom view. HelpCenterScreen discards loaded results when
 * ApiProvider's scope or base URL no longer match the values it read. HelpScreenshot checks only
 * the base URL.
 */
package com.telmetix.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.HelpArticle
import com.telmetix.app.data.HelpBlock
import com.telmetix.app.data.HelpCatalog
import com.telmetix.app.data.HelpLink
import java.net.URI
import java.net.URLDecoder
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Pairs a display label with a platform key. The four keys are the same platform segments that
 * helpRoute and helpImagePath accept.
 */
internal val helpPlatforms: List<Pair<String, String>> = listOf(
    "Genel" to "genel",
    "Android" to "android",
    "iOS" to "ios",
    "Web" to "web"
)

// Only screenshots inside the help asset folders are fetched.
private val helpImagePath = Regex("""^yardim/assets/img/(web|ios|android|genel)/[a-zA-Z0-9._-]+[.](webp|png|jpe?g)$""")

fun helpRoute(path: String): HelpRoute? {
    val uri = runCatching { URI(path) }.getOrElse { return null }
    if (uri.scheme != null || uri.host != null || uri.rawPath != uri.path) return null
    if (uri.path == "/yardim/index.html") return HelpRoute("genel")
    // The search page takes the first "q=" parameter from the raw query and URL-decodes it, so
    // "?q=sifre+degis" becomes "sifre degis". A missing parameter or a failed decode yields an
    // empty query.
    if (uri.path == "/yardim/ara.html") return HelpRoute(
        query = uri.rawQuery?.split('&')?.firstOrNull { it.startsWith("q=") }?.substringAfter('=')
            ?.let { runCatching { URLDecoder.decode(it, "UTF-8") }.getOrDefault("") } ?: ""
    )
    // The slug must be lowercase letters, digits or hyphens. A page named "index" keeps only the
    // platform, with no slug.
    val found = Regex("""^/yardim/(genel|web|ios|android)/([a-z0-9-]+)[.]html$""").matchEntire(uri.path) ?: return null
    return HelpRoute(found.groupValues[1], found.groupValues[2].takeIf { it != "index" })
}

/**
 * Builds case- and accent-insensitive search keys. Turkish lowercasing runs first, then NFD splits
 * accented letters and the marks are stripped. Dotless ı has no decomposition, so it is mapped
 * separately. Example: "IŞIK" becomes "ışık", then "ısık", then "isik".
 */
internal fun helpSearchText(value: String): String = Normalizer.normalize(value.lowercase(Locale.forLanguageTag("tr-TR")), Normalizer.Form.NFD)
    .replace("""\p{M}+""".toRegex(), "")
    .replace('ı', 'i')

/**
 * The remembered states and the effect below are keyed on scope, origin and the current route. A
 * change of session or server discards the whole stack and cached catalog, and moving to another
 * route resets that route's query, article and error.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HelpCenterScreen(back: () -> Unit, route: HelpRoute = HelpRoute()) {
    // These are read on each composition. isCurrentSession compares the values the launched effect
    // saw with ApiProvider's live ones.
    val scope = ApiProvider.currentScope
    val origin = ApiProvider.baseURL
    // Results that arrive after the session or server changed are dropped.
    fun isCurrentSession() = scope == ApiProvider.currentScope && origin == ApiProvider.baseURL
    val context = LocalContext.current
    // Starts with only the entry route. The last element is the page on screen.
    val stack = remember(scope, origin, route) { mutableStateOf(listOf(route)) }
    val current = stack.value.last()
    val query = remember(scope, origin, current) { mutableStateOf(current.query) }
    // Keyed only on session and server, so the catalog survives navigation within the stack and is
    // fetched only while it is null.
    val catalog = remember(scope, origin) { mutableStateOf<HelpCatalog?>(null) }
    val article = remember(scope, origin, current) { mutableStateOf<HelpArticle?>(null) }
    val busy = remember { mutableStateOf(true) }
    val failure = remember(scope, origin, current) { mutableStateOf<String?>(null) }
    // Bumping this counter reruns the loading effect for the same route.
    val reload = remember { mutableIntStateOf(0) }
    // Pops one route. Only when the entry route alone remains does it leave through back. The
    // system back gesture and the top bar icon share this path.
    fun closeCenter() {
        if (stack.value.size > 1) stack.value = stack.value.dropLast(1) else back()
    }
    BackHandler(onBack = ::closeCenter)
    // A help path is pushed unless it equals the current route, so a link to the page on screen
    // adds no duplicate entry. mailto: links start an ACTION_SENDTO activity, and other paths are
    // ignored.
    fun open(link: HelpLink) {
        val target = helpRoute(link.path)
        if (target != null) {
            if (target != current) stack.value = stack.value + target
        } else if (link.path.startsWith("mailto:")) runCatching {
            context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(link.path)))
        }.onFailure {
            // A failed launch, for instance when no mail app is installed, is reported through the
            // same failure state as load errors.
            failure.value = "E-posta uygulaması bulunamadı."
        }
    }
    // Falls back to the center's name while no article is loaded, which is always the case on
    // index and search routes.
    val title = article.value?.title ?: "Yardım Merkezi"
    // Reruns on a session, server or route change and on reload. The article is fetched only for
    // routes that carry a slug.
    LaunchedEffect(scope, origin, current, reload.intValue) {
        busy.value = true
        failure.value = null
        try {
            if (catalog.value == null) {
                val loaded = ApiProvider.api.helpCatalog()
                if (isCurrentSession()) catalog.value = loaded
            }
            current.slug?.let { slug ->
                val loaded = ApiProvider.api.helpArticle(current.platform, slug)
                if (isCurrentSession()) article.value = loaded
            }
        } catch (e: CancellationException) {
            // Rethrown so that a cancelled load, for example after leaving the route, is not shown
            // as an error.
            throw e
        } catch (e: Exception) {
            // Errors from a stale session are dropped, just as stale results are.
            if (isCurrentSession()) failure.value = e.userMessage("Yardım içeriği yüklenemedi.")
        } finally {
            busy.value = false
        }
    }
    Scaffold(topBar = {
        TopAppBar(title = {
            Text(
                title, maxLines = 1, overflow = TextOverflow.Ellipsis
            )
        }, navigationIcon = { HelpCenterNavigationIcon(::closeCenter) })
    }) { padding ->
        key(current) {
            // key(current) gives each route a fresh list, so its scroll position does not carry
            // over between pages.
            LazyColumn(
                Modifier
                    .padding(padding)
                    .fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                HelpCenterContent(current, busy, failure, reload, query, stack, catalog, context, article, ::open)
            }
        }
    }
}

/**
 * A "faq" block starts collapsed. Its label button toggles the answer text and links. faqOpen is
 * keyed on the block, so a new block starts closed.
 */
@Composable
fun HelpSection(block: HelpBlock, open: (HelpLink) -> Unit) {
    val faqOpen = remember(block) { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        when (block.kind) {
            "faq" -> TextButton(onClick = { faqOpen.value = !faqOpen.value }) { Text(block.label.orEmpty()) }
            "h", "h3" -> Text(block.text, style = MaterialTheme.typography.titleMedium)
            "note" -> Card { Text(block.text, Modifier.padding(12.dp)) }
            "image" -> HelpScreenshot(block)
            else -> if (block.text.isNotBlank()) Text(block.text)
        }
        if (block.kind == "faq" && faqOpen.value) Text(block.text)
        // "steps" lines are numbered from one and "ul" lines get bullets. For lines ["A", "B"] a
        // steps block shows "1. A" and "2. B".
        block.lines.forEachIndexed { index, line ->
            Text(
                when (block.kind) {
                    "steps" -> "${index + 1}. $line"
                    "ul" -> "• $line"
                    else -> line
                }
            )
        }
        // A collapsed FAQ hides its links along with its answer.
        if (block.kind != "faq" || faqOpen.value) block.links.forEach { link ->
            TextButton(onClick = { open(link) }) {
                Text(link.label)
            }
        }
    }
}

/**
 * Any image path that does not match helpImagePath is never requested. Only the caption, if any,
 * is shown.
 */
@Composable
private fun HelpScreenshot(block: HelpBlock) {
    val path = block.image?.takeIf(helpImagePath::matches)
    val origin = ApiProvider.baseURL
    // Restarts when the path or server changes. The response body is closed by use after decoding
    // on the IO dispatcher. decodeStream gives null for undecodable data, and then nothing is
    // drawn.
    val image by produceState<Bitmap?>(null, path, origin) {
        if (path == null) return@produceState
        try {
            val data = ApiProvider.api.nativeHelpImage(path)
            val bitmap = withContext(Dispatchers.IO) {
                data.use { BitmapFactory.decodeStream(it.byteStream()) }
            }
            // The bitmap is discarded if the base URL changed while it loaded.
            if (origin == ApiProvider.baseURL) value = bitmap
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            value = null
        }
    }
    val showFull = remember(path) { mutableStateOf(false) }
    image?.let { bitmap ->
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = block.text.ifBlank { "Ekran görüntüsü" },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 300.dp)
                .clickable { showFull.value = true }
        )
        // usePlatformDefaultWidth = false lets the viewer cover the full screen width.
        if (showFull.value) AppDialog({ showFull.value = false }, DialogProperties(usePlatformDefaultWidth = false)) {
            Surface {
                BoxWithConstraints(
                    Modifier
                        .fillMaxSize()
                        .background(Color.Black)
                ) {
                    // Kept inside the dialog content, so closing and reopening the viewer starts
                    // again at scale 1 with no offset.
                    val scale = remember(bitmap) { mutableFloatStateOf(1f) }
                    val offset = remember(bitmap) { mutableStateOf(Offset.Zero) }
                    // Constraints are in pixels, matching the bitmap's pixel sizes.
                    val containerWidth = constraints.maxWidth.toFloat()
                    val containerHeight = constraints.maxHeight.toFloat()
                    // Base size is the image fitted into the container, kept in proportion. With a
                    // 1080×2200 container and a 720×1600 bitmap, the base is 990×2200. At scale 2
                    // the pan bounds are ±450 horizontally and ±1100 vertically.
                    val baseWidth = bitmap.width * minOf(containerWidth / bitmap.width, containerHeight / bitmap.height)
                    val baseHeight = bitmap.height * minOf(containerWidth / bitmap.width, containerHeight / bitmap.height)
                    // Panning is limited to the part of the zoomed image outside the screen.
                    fun clamp(value: Offset, newScale: Float) = Offset(
                        ((baseWidth * newScale - containerWidth) / 2f).coerceAtLeast(0f)
                            .let { bound ->
                                value.x.coerceIn(-bound, bound)
                            },
                        ((baseHeight * newScale - containerHeight) / 2f).coerceAtLeast(0f).let { bound ->
                            value.y.coerceIn(-bound, bound)
                        }
                    )

                    fun reset() {
                        scale.floatValue = 1f
                        offset.value = Offset.Zero
                    }
                    // Re-coerced on each composition, so a new container size, such as after
                    // rotation, re-clamps an existing pan.
                    scale.floatValue = scale.floatValue.coerceIn(1f, 5f)
                    offset.value = clamp(offset.value, scale.floatValue)
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = block.text.ifBlank { "Ekran görüntüsü" },
                        contentScale = ContentScale.Fit,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .fillMaxSize()
                            .graphicsLayer {
                                // The layer scales around its centre. The fitted image of base
                                // size therefore spans base times scale, which is what clamp
                                // bounds against.
                                scaleX = scale.floatValue
                                scaleY = scale.floatValue
                                translationX = offset.value.x
                                translationY = offset.value.y
                            }
                            .pointerInput(bitmap) {
                                // zoom multiplies the current scale, limited to 1–5, and the pan
                                // is added before clamping at the new scale. In the existing
                                // example, at scale 1 the horizontal bound is (990 − 1080) / 2,
                                // raised to 0, so no pan is possible.
                                detectTransformGestures { _, pan, zoom, _ ->
                                    val newScale = (scale.floatValue * zoom).coerceIn(1f, 5f)
                                    scale.floatValue = newScale
                                    offset.value = clamp(offset.value + pan, newScale)
                                }
                            }
                            .clickable(enabled = scale.floatValue > 1f) {
                                // Tapping resets the view only while zoomed in, because the click
                                // is disabled at scale 1.
                                reset()
                            }
                    )
                    IconButton(
                        onClick = { showFull.value = false },
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .statusBarsPadding()
                            .padding(8.dp)
                    ) { Icon(KobiIcons.Close, "Kapat", tint = Color.White) }
                    // Disabled at scale 1, and its label is dimmed to match.
                    TextButton(
                        onClick = ::reset,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .navigationBarsPadding()
                            .padding(16.dp),
                        enabled = scale.floatValue > 1f
                    ) {
                        Text(
                            "Sıfırla",
                            color = if (scale.floatValue > 1f) {
                                Color.White
                            } else {
                                Color.White.copy(alpha = 0.4f)
                            }
                        )
                    }
                }
            }
        }
    }
    // The caption appears under the inline image, and also on its own when no image loads.
    if (block.text.isNotBlank()) Text(block.text, style = MaterialTheme.typography.bodySmall)
}
