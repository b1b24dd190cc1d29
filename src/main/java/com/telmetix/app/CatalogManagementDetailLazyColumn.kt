/*
 * Builds the lazy-list content of a catalog record's detail screen from shared Compose state. Each
 * call emits an error row with a retry button, a loading row while both row and error are null, or
 * the record's title followed by one labelled item per field. Retry increments a shared counter
 * and the edit button sets a shared editing flag, so whatever observes those states does the
 * reloading and editing. Which fields appear depends on route.family: personnel, units of measure,
 * or definitions.
 */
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
 * Holds the caller's state objects by reference, so writes from the buttons land in the caller's
 * own states.
 */
internal class CatalogManagementDetailLazyColumn(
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
        // Error and row are checked independently, so when both are set the error row and the data
        // rows all appear.
        error.value?.let {
            scope.item {
                Text(it, color = MaterialTheme.colorScheme.error)
                TextButton(onClick = { retry.intValue += 1 }) {
                    Text("Yeniden dene")
                }
            }
        }
        if (row.value == null && error.value == null) {
            scope.item {
                Text("Yükleniyor")
            }
        }
        // Every family's list gets a trailing Durum pair. The units family shows a conversion only
        // when parentUnitId is above zero, for example "1 kg = 1000 g". Any family other than
        // personnel and units gets the definition fields, with supplier mode passed to
        // customerDefinitionKindName.
        row.value?.let { data ->
            val isPersonel = route.family == "personeller"
            scope.item {
                Text(
                    if (isPersonel)
                        "${data.sText("firstName")} ${data.sText("lastName")}"
                    else data.sText("name"),
                    style = MaterialTheme.typography.titleLarge
                )
                // The edit button appears only when editPermission is among the current permission
                // strings.
                if (editPermission in ApiProvider.currentPermissions) {
                    TextButton(onClick = { editing.value = true }) { Text("Düzenle") }
                }
            }
            ((if (isPersonel) buildList {
                    // userType indexes the label list below. An index outside 0..5, such as 7,
                    // gives null, which falls back to "Yalnız personel", the same label as index
                    // 0.
                    val userType = data.sId("userType").toInt()
                    add("E-posta" to data.sText("email"))
                    add("Personel telefon numarası" to data.sText("phone"))
                    add("Unvan" to data.sText("title"))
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
                    // Only non-zero user types get this row. A delivery id of 1 shows SMS, and any
                    // other id shows E-posta.
                    if (userType > 0) add(
                        "Şifre belirleme yöntemi" to if (data.sId("passwordDeliveryMethod") == 1L) {
                            "SMS"
                        } else {
                            "E-posta"
                        }
                    )
                    // Only types 1, 2, 3 and 5 get the web access row. It shows Açık only when the
                    // text is exactly "true".
                    if (userType in setOf(1, 2, 3, 5)) add(
                        "Web erişimi" to if (data.sText("webAccessEnabled"
                            ) == "true"
                        ) "Açık" else "Kapalı"
                    )
                } else if (route.family == "olcu-birimleri") listOf(
                    "Kod" to data.sText("code"),
                    "Sembol" to data.sText("symbol"),
                    "Ondalık hassasiyeti" to data.sText("decimalPrecision"),
                    "Üst ölçü birimi" to data.sText("parentUnitName"),
                    "Dönüşüm" to if (data.sId("parentUnitId"
                        ) > 0
                    ) {
                        "1 ${data.sText("parentUnitSymbol")} = ${data.sText("unitsPerParent")} ${data.sText("symbol")}"
                    } else {
                        ""
                    }
                )
                else listOf(
                    "Kod" to data.sText("code"),
                    "Tür" to customerDefinitionKindName(
                        data.sId("kind").toInt(),
                        route.family == "tedarikci-tanimlari"
                    ),
                    "Üst tip" to data.sText("parentName"),
                    "Sıra" to data.sText("sortOrder")
                )) +
                ("Durum" to if (data.sText("isActive") == "true") "Aktif" else "Pasif")
            ).forEach {
                // Each pair becomes its own list item, with the label as overline and a blank
                // value shown as a dash.
                scope.item {
                    ListItem(
                        headlineContent = { Text(it.second.ifBlank { "—" }) },
                        overlineContent = { Text(it.first) })
                }
            }
        }

    }
}
