/*
 * Row label for a review item, with text chosen by the item's archived flag.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.telmetix.app.data.ServiceEvidenceReview

@Composable
private fun RowScope.ServiceEvidenceReviewItemLabel(item: ServiceEvidenceReview.Item) {
    // Archived items read "check the decision"; the others read "compare and decide".
    Text(
        if (item.archived) {
            "Kararı kontrol et"
        } else {
            "Karşılaştır ve karar ver"
        }
    )
}
