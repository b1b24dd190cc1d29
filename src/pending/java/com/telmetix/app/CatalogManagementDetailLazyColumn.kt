package com.telmetix.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText

/**
 * Fills a lazy list from error, row and editing state: an error item with retry, a loading item,
 * or a title plus one labelled item per field.
 */
private class CatalogManagementDetailLazyColumn(
    private val error: MutableState<String?>, private val retry: MutableIntState,
    private val row: MutableState<JsonObject?>, private val route: CatalogManagementEdit,
    private val editPermission: String, private val editing: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        val error = this.error
        val retry = this.retry
        val row = this.row
        val route = this.route
        val editPermission = this.editPermission
        val editing = this.editing
        error.value?.let {
            scope.item {
                Text(it, color = MaterialTheme.colorScheme.error)
                // The tap only increments the counter, and any reload hangs on that change.
                TextButton(onClick = { retry.intValue += 1 }) {
                    Text("Yeniden dene")
                }
            }
        }
        // Loading shows only while neither row nor error is set, so an error and stale data can
        // appear together.
        if (row.value == null && error.value == null) {
            scope.item {
                Text("Yükleniyor")
            }
        }
        // Every family ends with the Durum row. For units, Dönüşüm reads e.g. "1 kg = 1000 g" only
        // when parentUnitId > 0.
        row.value?.let { data ->
            val isPersonel = route.family == "personeller"
            scope.item {
                Text(
                    if (isPersonel)
                        "${sText(data, "firstName")} ${sText(data, "lastName")}"
                    else sText(data, "name"),
                    style = MaterialTheme.typography.titleLarge
                )
                // The permission is checked each time this item composes, so the edit button
                // follows ApiProvider.currentPermissions.
                if (editPermission in ApiProvider.currentPermissions) {
                    TextButton(onClick = { editing.value = true }) { Text("Düzenle") }
                }
            }
            ((if (isPersonel) buildList {
                    // A negative or out-of-range userType gives null from getOrNull, which becomes
                    // blank and shows as "Yalnız personel"; for example, 9 shows that label.
                    val userType = sId(data, "userType").toInt()
                    add("E-posta" to sText(data, "email"))
                    add("Personel telefon numarası" to sText(data, "phone"))
                    add("Unvan" to sText(data, "title"))
                    add(
                        "Kullanıcı tipi" to listOf(
                            "Yalnız personel",
                            "Servis Elemanı",
                            "Satış Temsilcisi",
                            "Pazarlama Temsilcisi",
                            "Web Kullanıcısı",
                            "Kasiyer"
                        ).getOrNull(userType)
                            .orEmpty()
                            .ifBlank { "Yalnız personel" }
                    )
                    // passwordDeliveryMethod 1 shows SMS; any other value shows E-posta.
                    if (userType > 0) add(
                        "Şifre belirleme yöntemi" to if (sId(data, "passwordDeliveryMethod") == 1L) {
                            "SMS"
                        } else {
                            "E-posta"
                        }
                    )
                    // The web access row appears only for types 1, 2, 3 and 5, and only the string
                    // "true" counts as enabled.
                    if (userType in setOf(1, 2, 3, 5)) add(
                        "Web erişimi" to if (sText(
                                data,
                                "webAccessEnabled"
                            ) == "true"
                        ) "Açık" else "Kapalı"
                    )
                } else if (route.family == "olcu-birimleri") listOf(
                    "Kod" to sText(data, "code"),
                    "Sembol" to sText(data, "symbol"),
                    "Ondalık hassasiyeti" to sText(data, "decimalPrecision"),
                    "Üst ölçü birimi" to sText(data, "parentUnitName"),
                    "Dönüşüm" to if (sId(
                            data,
                            "parentUnitId"
                        ) > 0
                    ) {
                        "1 ${sText(data, "parentUnitSymbol")} = ${sText(data, "unitsPerParent")} ${sText(data, "symbol")}"
                    } else {
                        ""
                    }
                )
                else listOf(
                    "Kod" to sText(data, "code"),
                    "Tür" to customerDefinitionKindName(
                        sId(data, "kind").toInt(),
                        route.family == "tedarikci-tanimlari"
                    ),
                    "Üst tip" to sText(data, "parentName"),
                    "Sıra" to sText(data, "sortOrder")
                )) +
                ("Durum" to if (sText(data, "isActive") == "true") "Aktif" else "Pasif")
            ).forEach {
                // Blank values show as "—".
                scope.item {
                    ListItem(
                        headlineContent = { Text(it.second.ifBlank { "—" }) },
                        overlineContent = { Text(it.first) })
                }
            }
        }

    }
}
