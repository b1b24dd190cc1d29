/*
 * Picks the social-image button text from the featureEnabled flag. socialOptions must already hold
 * a value containing that key, because the value is force-unwrapped.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

@Composable
fun RowScope.SocialButtonLabel(socialOptions: MutableState<JsonObject?>) {
    Text(if (socialOptions.value!!.get("featureEnabled").asBoolean) "Sosyal medya görseli oluştur" else "Sosyal medya görselleri")
}
