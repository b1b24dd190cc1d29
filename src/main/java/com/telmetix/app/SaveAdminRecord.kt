/*
 * Assembles a JSON request body from the visible commercial fields, the form's fixed entries,
 * blank clearable fields and the selected pick groups, then hands it to write. Each add on a Gson
 * JsonObject replaces an existing key, so later steps override earlier ones and the order of steps
 * matters. The target path is base alone for a new record, or base plus the id for an existing
 * one.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.telmetix.app.data.AdminForm
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope
import com.telmetix.app.data.CommercialField

internal class SaveAdminRecord(
    private val visible: List<CommercialField>,
    private val model: AdminForm,
    private val area: AdminArea,
    private val fixedRole: Boolean,
    private val id: Long?,
    private val base: String,
    private val values: MutableState<Map<String, String>>,
    private val error: MutableState<String>,
    private val picks: MutableState<Map<String, List<String>>>,
    private val route: MutableState<AdminRoute>,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val saving: MutableState<Boolean>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val message: MutableState<String>,
    private val refresh: MutableIntState,
) : () -> Unit {

    override fun invoke() {
        // This builds the base body from the visible fields and current values. A null result ends
        // the save here, before any request is made.
        val json = commercialInput(
            visible,
            values.value,
            ErrorSink(error),
        ) ?: return

        // Fixed form entries are added after user input, so they replace any user value under the
        // same key.
        model.fixed.entrySet().forEach { (key, value) -> json.add(key, value) }

        // Optional fields left blank are sent as null so the server clears them.
        val clearableValues = when (area) {
            AdminArea.Branches -> listOf(
                "address",
                "city",
                "district",
                "postalCode",
                "bankIban",
                "bankAccountHolderName",
                "instagramAccount",
                "facebookAccount",
                "whatsAppNumber",
            )

            AdminArea.Users -> listOf("phone")
            AdminArea.Roles -> emptyList()
        }.filter { values.value[it].isNullOrBlank() }

        clearableValues.forEach { key -> json.add(key, JsonNull.INSTANCE) }

        // A fixed role sends roleId 0, which replaces any roleId added earlier.
        if (fixedRole) {
            json.addProperty("roleId", 0)
        }

        // Every pick group is sent as an array, and the array is empty when nothing is selected
        // for that group.
        model.picks.forEach { group ->
            val items = picks.value[group.key].orEmpty()
            json.add(
                group.key,
                JsonArray().also { array ->
                    if (group.numeric) {
                        // Numeric groups drop entries that don't parse as Long. For example, ["4",
                        // "x", "7"] becomes [4, 7].
                        items.mapNotNull(String::toLongOrNull).forEach(array::add)
                    } else {
                        items.forEach(array::add)
                    }
                },
            )
        }

        // A null id targets base; otherwise the id is appended, as in base/42. RouteForId is
        // passed along so that an id can become a route for this area.
        write(
            scope,
            loading,
            saving,
            identity,
            origin,
            error,
            message,
            refresh,
            if (id == null) base else "$base/$id",
            model.token,
            json,
            RouteForId(
                area,
                route,
            ),
        )
    }
}
