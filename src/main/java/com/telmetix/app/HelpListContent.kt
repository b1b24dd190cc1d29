/*
 * Builds the lazy-list rows of the help screen from shared Compose state, reading each state value
 * at the moment it is invoked. A loading indicator and an error banner come first. A route without
 * a slug then gets a search bar, the filtered topic rows and a catalog footer. A route with a slug
 * gets the loaded article's header, blocks, related links and its position among same-platform
 * topics. Rows receive the route stack, context and error state so they can push routes or report
 * failures themselves.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import com.telmetix.app.data.HelpArticle
import com.telmetix.app.data.HelpCatalog

internal class HelpListContent(
    private val route: HelpRoute,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val refresh: androidx.compose.runtime.MutableIntState,
    private val query: androidx.compose.runtime.MutableState<String>,
    private val stack: androidx.compose.runtime.MutableState<List<HelpRoute>>,
    private val catalogState: androidx.compose.runtime.MutableState<HelpCatalog?>,
    private val context: android.content.Context,
    private val articleState: androidx.compose.runtime.MutableState<HelpArticle?>,
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyListScope) {
        if (loading.value) scope.item { LoadingDots() }
        error.value?.let { scope.item { HelpErrorBanner(it, refresh) } }
        if (route.slug == null) {
            scope.item { HelpSearchBar(query, route, stack) }
            // Terms are the non-blank space-separated pieces of helpSearchText's result, so runs
            // of spaces yield no empty terms.
            val terms = helpSearchText(query.value).split(' ').filter(String::isNotBlank)
            // Without search terms only the current platform is listed; otherwise every term must match.
            val docs = (catalogState.value?.docs ?: emptyList()).filter { topic ->
                if (terms.isEmpty()) topic.p == route.platform else {
                    // All five fields go through the same helpSearchText call as the query, and a
                    // term may match inside any field; once terms exist, the platform is not
                    // checked.
                    val text = helpSearchText("${topic.t} ${topic.s} ${topic.c} ${topic.k} ${topic.b}")
                    terms.all(text::contains)
                }
            }
            // Shown only when no spinner or banner is present, so an empty list during loading or
            // after a failure gets no extra message.
            if (!loading.value && docs.isEmpty() && error.value == null) scope.item { Text("Pencarian belum menemukan panduan yang cocok.", color = Ink70) }
            // Keys must be unique in a lazy list, so two topics sharing the same u would make
            // Compose throw.
            scope.items(docs, key = { it.u }) { HelpTopicRow(it, route, stack, context, error) }
            catalogState.value?.let { scope.item { HelpCatalogFooter(it) } }
        } else {
            // Until the article is loaded, only the loading and error rows appear.
            articleState.value?.let { article ->
                val currentRoute = route
                scope.item { HelpArticleHeader(article) }
                scope.items(article.blocks) { HelpBlockRow(it, currentRoute, stack, context, error) }
                if (article.related.isNotEmpty()) scope.item { HelpRelatedHeader(article, catalogState, route, stack, context, error) }
                catalogState.value?.let { catalog ->
                    val siblings = catalog.docs.orEmpty().filter { it.p == route.platform }
                    // A route with platform android and slug wifi matches u "android/wifi.html";
                    // with no match the index is -1 and no row is added.
                    val index = siblings.indexOfFirst { it.u == "${route.platform}/${route.slug}.html" }
                    if (index >= 0) scope.item { HelpCurrentTopic(siblings, index, route, stack, context, error) }
                }
            }
        }
    }
}
