/*
 * Puts the admin form's save button into a lazy list. An instance is itself the item's composable
 * content, so the list can take it as is. On each composition it builds a SaveAdminRecord from the
 * held values and uses it as the click handler, so that handler sees the MutableState holders the
 * screen owns. The enabled flag is fixed per instance.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.AdminForm
import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope

/**
 * List item with the save button; every state is passed unchanged to SaveAdminRecord.
 */
internal class SaveButtonItem(
    private val enabled: Boolean,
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
) : @Composable (LazyItemScope) -> Unit {

    /**
     * The LazyItemScope argument is not used; it is only there to match the item content type.
     */
    @Composable
    override fun invoke(item: LazyItemScope) {

        // The SaveAdminRecord is not remembered, so each recomposition builds a new one from the
        // same holders; a changed enabled value needs a new SaveButtonItem, since the field is
        // read-only.
        Button(

            enabled = enabled,

            onClick = SaveAdminRecord(
                visible,
                model,
                area,
                fixedRole,
                id,
                base,
                values,
                error,
                picks,
                route,
                scope,
                loading,
                saving,
                identity,
                origin,
                message,
                refresh,
            ),

            content = { Text("Kaydet") },
        )
    }
}
