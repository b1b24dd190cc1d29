/*
 * Turns three shared Compose states into lazy list items in a fixed order. An error banner comes
 * first when a message is set, then a loading skeleton while loading. Once detail data exists, it
 * adds an active-status item, an optional contact item and a titled summary with label-value rows.
 * The error, skeleton and details can all appear together.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class DetailScreenContent(
    private val errorState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>,
    private val detailState: MutableState<JsonObject?>,
    private val context: Context
) {
    operator fun LazyListScope.invoke() {
        errorState.value?.let { msg -> item { DetailErrorItem(msg)() } }
        if (loadingState.value) item { LoadingSkeleton() }
        detailState.value?.let { d ->
            val active = d.bool("isActive", true)
            val phone = d.text("phone")
            val email = d.text("email")
            val address = d.text("address")
            item { DetailActiveItem(active, d)() }
            // The contact row is shown only when at least one contact field has content.
            if (phone.isNotBlank() || email.isNotBlank() || address.isNotBlank()) {
                item { DetailContactItem(context, phone, email, address)() }
            }
            item { KobiSectionLabel("Özet") }
            item { DetailSummaryItem(d)() }
            item { DetailRow("Tür", d.text("typeName")) }
            item { DetailRow("Vergi / T.C.", d.text("taxOrIdentityNumber")) }
            // These rows reuse the values read above and are shown even when blank, unlike the
            // contact item.
            item { DetailRow("E-posta", email) }
            item { DetailRow("Telefon", phone) }
            item { DetailRow("Adres", address) }
        }
    }
}
