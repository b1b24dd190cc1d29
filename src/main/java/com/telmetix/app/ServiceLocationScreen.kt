package com.telmetix.app

import android.Manifest
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiOutlinedButton
import kotlinx.coroutines.launch

/**
 * Sharing the field location in the background (ServiceLocationTracking and its foreground
 * service): the tracking status, and start (after the location and notification permissions) or stop.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServiceLocationScreen(back: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val status by ServiceLocationTracking.status.collectAsState()
    val running by ServiceLocationTracking.running.collectAsState()
    val permissions = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        ServiceLocationTracking.ensureStarted(context)
    }
    BackHandler(onBack = back)
    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Saha konumu") },
            navigationIcon = { IconButton(onClick = back) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri dön") } },
        )
    }) { padding ->
        Column(Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(status)
            if (running) {
                KobiOutlinedButton({ scope.launch { ServiceLocationTracking.stop(context) } }, Modifier.fillMaxWidth()) { Text("Konum paylaşımını durdur") }
            } else {
                KobiButton({
                    val asked = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION) +
                        (if (Build.VERSION.SDK_INT >= 33) listOf(Manifest.permission.POST_NOTIFICATIONS) else emptyList())
                    permissions.launch(asked.toTypedArray())
                }, Modifier.fillMaxWidth()) { Text("Konum paylaşımını başlat") }
            }
        }
    }
}
