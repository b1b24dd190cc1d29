package com.telmetix.app

import android.content.Context
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import com.telmetix.app.data.MobileSessionScope

// The media screen's save: the message of a failed write goes to the screen's error.
internal suspend fun saveMediaTo(context: Context, uri: Uri, content: ByteArray, identity: MobileSessionScope?, origin: String, error: (String) -> Unit) {
    val failure = mutableStateOf<String?>(null)
    saveMediaFile(context, uri, identity ?: return, origin, content, failure)
    failure.value?.let(error)
}

// The label of the media screen's save button.
@Composable
internal fun buttonLabel() = Text("Dosyayı kaydet")
