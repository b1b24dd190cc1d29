/*
 * Lazy list item that shows a button labeled "Şablon", which starts the template launcher through
 * LaunchTemplate.
 */
package com.telmetix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The button is disabled while busy is true; each recomposition builds a new LaunchTemplate for
 * onClick.
 */
private class UploadButtonItem(private val template: ManagedActivityResultLauncher<String, Uri?>, private val busy: MutableState<Boolean>) : @Composable (LazyItemScope) -> Unit { @Composable override fun invoke(p1: LazyItemScope) { Button(LaunchTemplate(template), enabled = !busy.value) { Text("Şablon") } } }
