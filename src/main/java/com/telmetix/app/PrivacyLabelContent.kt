/*
 * Shows one of three titles: the privacy title wins over the verifying one, and the request title
 * appears only when neither flag is set.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun PrivacyLabelContent(privacy: MutableState<Boolean>, verifying: MutableState<Boolean>) {
    Text(if (privacyValue(privacy)) "Gizlilik ve veri silme beyanı" else if (verifyingValue(verifying)) "Silme talebini doğrula" else "Hesap silme talebi")
}
