/*
 * Click handler that withdraws a ticket photo through the API and then opens the camera for a
 * replacement. It marks busy and starts a coroutine. It reuses one operation id per photo from the
 * shared map and sends the loaded detail's rowVersion. It then bumps refresh and either opens the
 * camera or asks for camera permission. Any exception becomes a user-facing error and clears busy.
 */
package com.telmetix.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class WithdrawPhotoAction(
  private val scope: CoroutineScope,
  private val busy: MutableState<Boolean>,
  private val photo: JsonObject,
  private val withdrawalOperations: MutableMap<Long, String>,
  private val id: Long,
  private val printContext: Context,
  private val cameraPermission: ManagedActivityResultLauncher<String, Boolean>,
  private val detail: MutableState<JsonObject?>,
  private val refresh: MutableState<Int>,
  private val photoCamera: ManagedActivityResultLauncher<Uri, Boolean>,
  private val cameraFileName: MutableState<String?>,
  private val error: MutableState<String?>,
) : (() -> Unit) {
  override fun invoke() {
// Set before the coroutine starts, so busy is already true when the handler returns.
busy.value = true
                    scope.launch {
                        try {
                            val photoId = photo.long("id")
                            // A retry within this open screen must confirm the same withdrawal, not remove another photo.
                            val operationId = withdrawalOperations.getOrPut(photoId) { UUID.randomUUID().toString() }
                            // Runs after the operation id is stored, so a failure here keeps the
                            // same id for the next retry.
                            requireServiceChanges()
                            val api = ApiProvider.api
                            // Null when no detail is loaded, and then null is sent.
                            val expectedVersion = detail.value?.text("rowVersion")
                            api.withdrawServicePhoto(id, photoId, mapOf("rowVersion" to expectedVersion, "operationId" to operationId, "note" to "Fotoğraf yeniden çekilmek üzere kaldırıldı."))
                            refresh.value = refresh.value + 1
                            busy.value = false
                            // Reached only after a successful withdrawal. With permission granted
                            // the camera opens at once; otherwise only the permission request is
                            // launched here.
                            if (ContextCompat.checkSelfPermission(printContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) launchPhotoCamera(printContext, photoCamera, cameraFileName, error) else cameraPermission.launch(Manifest.permission.CAMERA)
                        } catch (caught: Exception) {
                            error.value = caught.userMessage("Fotoğraf kaldırılamadı; fişi yenileyip tekrar deneyin.")
                            busy.value = false
                        }
                    }
}
}
