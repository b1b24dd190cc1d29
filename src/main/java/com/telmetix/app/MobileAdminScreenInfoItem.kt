/*
 * Draws one admin info entry as a list item. The entry is looked up by index and handed to both
 * the headline slot and the supporting slot.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable

import com.telmetix.app.data.AdminInfo

private class MobileAdminScreenInfoItem(
    private val items: List<AdminInfo>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        ListItem(
            headlineContent = {
                InfoHeadline(item)
            },
            supportingContent = {
                InfoSupporting(item)
            },
        )
    }
}
