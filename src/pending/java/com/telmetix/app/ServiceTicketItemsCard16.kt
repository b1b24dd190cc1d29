/*
 * Draws one detail row of a lazy list by casting the item at index to JsonObject and showing it in
 * a full-width Card, with all rendering delegated to ServiceTicketDetailCardContent. The class
 * holds no logic of its own: it keeps the flags, MutableState holders, coroutine scope, launchers
 * and context given at construction and passes them unchanged on every call. Because the holders
 * are the same objects each time, every row gets the same busy, error, refresh, detail and photo
 * state.
 */
package com.telmetix.app

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

internal class ServiceTicketItemsCard16(
    private val items: List<*>,
    private val readOnly: Boolean,
    private val status: Int,
    private val permissions: Set<*>,
    private val hasPendingWork: Boolean,
    private val photoImages: MutableState<*>,
    private val coroutineScope: CoroutineScope,
    private val busy: MutableState<*>,
    private val withdrawalOperations: Map<*, *>,
    private val id: Long,
    private val printContext: Context,
    private val cameraPermission: ManagedActivityResultLauncher<*, *>,
    private val detail: MutableState<*>,
    private val refresh: MutableState<*>,
    private val photoCamera: ManagedActivityResultLauncher<*, *>,
    private val cameraFileName: MutableState<*>,
    private val error: MutableState<*>,
) {
    @Composable
    operator fun invoke(`$this$items`: LazyItemScope, index: Int) {
        // Throws if the element is not a JsonObject.
        val item = items[index] as JsonObject
        Card(modifier = Modifier.fillMaxWidth()) {
            // Arguments are positional, so their order must match the parameter order of
            // ServiceTicketDetailCardContent.
            ServiceTicketDetailCardContent(
                item,
                readOnly,
                status,
                permissions,
                hasPendingWork,
                photoImages,
                coroutineScope,
                busy,
                withdrawalOperations,
                id,
                printContext,
                cameraPermission,
                detail,
                refresh,
                photoCamera,
                cameraFileName,
                error,
            )
        }
    }
}
