/*
 * Renders a product picker inside a lazy list: a query field, a search button and a choice list of
 * results. The button URL-encodes the query and fetches matching products in the given coroutine
 * scope. When the workspace and page still match, it replaces the shared product list and clears
 * the selection. Failures appear as a user message in the shared error state, while cancellation
 * is passed on.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.sText
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SocialProductItem(
    private val enabled: Boolean,
    private val productQuery: MutableState<String>,
    private val product: MutableState<String>,
    private val coroutine: CoroutineScope,
    private val scope: MobileSessionScope,
    private val origin: String,
    private val page: MutableState<SocialPage>,
    private val products: MutableState<List<JsonObject>>,
    private val error: MutableState<String>
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        SocialText(
            label = "Ürün adı veya kodu",
            value = productQuery.value,
            enabled = enabled,
            onValueChange = { productQuery.value = it }
        )
        // Search is enabled only when the parent is enabled and the trimmed query has at least two
        // characters; for example " a " trims to one character, so the button stays disabled.
        TextButton(
            onClick = {
                val query = URLEncoder.encode(
                    productQuery.value,
                    "UTF-8"
                )
                coroutine.launch {
                    try {
                        // The encoded query is appended as it is, so spaces and non-ASCII
                        // characters in the product name arrive in form-encoded form.
                        val data = ApiProvider.api.socialPostsData(
                            "api/v1/social-posts/schedules/" +
                                "products?query=$query"
                        )
                        val result = socialRows(
                            data,
                            "items"
                        )
                        // Results are applied only if the session and page have not changed meanwhile
                        if (
                            isCurrentWorkspace(
                                scope,
                                origin
                            ) &&
                            page.value ==
                            SocialPage.NewSchedule
                        ) {
                            products.value = result
                            // Clearing the selection means no product value is kept that may be
                            // missing from the new result list.
                            product.value = ""
                        }
                    } catch (exception:
                             CancellationException
                    ) {
                        // Cancellation is rethrown so the coroutine ends normally and is not
                        // reported as a load failure by the next catch.
                        throw exception
                    } catch (exception: Exception) {
                        // Errors are shown only for the same workspace, but unlike a successful
                        // result they do not require the schedule page to still be open.
                        if (
                            isCurrentWorkspace(
                                scope,
                                origin
                            )
                        ) {
                            error.value =
                                userMessage(
                                    exception,
                                    "Ürünler yüklenemedi."
                                )
                        }
                    }
                }
            },
            enabled = enabled &&
                productQuery.value
                    .trim()
                    .length >= 2
        ) {
            Text("Ürün Ara")
        }
        SocialChoice(
            label = "Ürün",
            values = products.value.map {
                sText(
                    it,
                    "value"
                ) to sText(
                    it,
                    "label"
                )
            },
            selectedValue = product.value,
            enabled = enabled,
            onSelected = { product.value = it }
        )
    }
}
