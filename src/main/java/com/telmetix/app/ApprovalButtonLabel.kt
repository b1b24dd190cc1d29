package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

/**
 * Label of the SMS approval button: first send, or resend once a challenge exists.
 */
@Composable
fun RowScope.ApprovalButtonLabel(approvalChallengeState: MutableState<JsonObject?>) {
    // A null challenge means no SMS has been sent since the last signer change.
    Text(if (approvalChallengeState.value == null) "Müşteriye SMS gönder" else "Yeni onay kodu gönder")
}
