/*
 * Lets the user read a barcode or QR code with the back camera and passes the trimmed text to a
 * callback. The button composable checks the camera permission, asks for it when missing, and then
 * shows a full-screen scanner dialog; a refusal shows an alert instead. The dialog binds a CameraX
 * controller with an ML Kit analyzer and delivers the first non-empty barcode whose center lies
 * inside a centered frame, at most once per dialog. The same frame function sizes the drawn
 * overlay and the hit test, so both use the same proportions. Closing the dialog disposes the
 * effect, which detaches the analyzer, unbinds the camera and closes the scanner.
 */
package com.telmetix.app

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.RectF
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.mlkit.vision.MlKitAnalyzer
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.telmetix.design.KobiTextButton

/**
 * Default variant that renders a text button and delegates all scanning logic to the slot-based
 * overload below.
 */
@Composable
fun BarcodeSearchButton(onBarcode: (String) -> Unit) {
    BarcodeSearchButton(
        button = { onClick ->
            KobiTextButton(onClick = onClick) {
                Text("Barkod")
            }
        },
        onBarcode = onBarcode,
    )
}

/**
 * The button slot receives the click handler, so callers choose the look while this function owns
 * the permission, dialog and alert state.
 */
@Composable
fun BarcodeSearchButton(
    button: @Composable (onClick: () -> Unit) -> Unit,
    onBarcode: (String) -> Unit,
) {
    val context = LocalContext.current

    // Wrapping onBarcode keeps the dialog's lambda calling the newest callback even when the
    // caller passes a new one on recomposition.
    val latestOnBarcode by rememberUpdatedState(onBarcode)

    // A non-null value shows the alert with that text, and setting it back to null dismisses it.
    var permissionMessage by remember { mutableStateOf<String?>(null) }

    var isScannerVisible by remember { mutableStateOf(false) }

    // The launcher is registered during composition; its result opens the scanner on a grant, or
    // otherwise stores the explanation that drives the alert.
    val permissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                isScannerVisible = true
            } else {
                permissionMessage =
                    "Barkod okutmak için kamera izni gerekiyor. İzni uygulama ayarlarından açabilir veya barkodu yazabilirsiniz."
            }
        }

    button {
        // When the permission is already granted the system prompt is skipped and the dialog opens
        // at once.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            isScannerVisible = true
        } else {
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    // The dialog stays composed only while this flag is true; clearing it removes the dialog, and
    // its DisposableEffect then releases the camera.
    if (isScannerVisible) {
        // On a scan the flag is cleared before the caller's callback runs, so the dialog closes
        // even if the callback throws or changes other state.
        BarcodeCameraDialog(
            onClose = { isScannerVisible = false },
            onBarcode = { barcode ->
                isScannerVisible = false
                latestOnBarcode(barcode)
            },
        )
    }

    permissionMessage?.let { message ->
        AppAlertDialog(
            onDismissRequest = { permissionMessage = null },
            confirmButton = {
                KobiTextButton(onClick = { permissionMessage = null }) {
                    Text("Tamam")
                }
            },
            title = { Text("Kamera izni gerekli") },
            text = { Text(message) },
        )
    }
}

/**
 * Full-screen camera dialog that streams the back camera into a PreviewView, runs barcode
 * detection on each frame, and offers torch and close buttons.
 */
@Composable
private fun BarcodeCameraDialog(onClose: () -> Unit, onBarcode: (String) -> Unit) {
    val context = LocalContext.current

    val lifecycleOwner = LocalLifecycleOwner.current

    val haptics = LocalHapticFeedback.current

    val latestOnBarcode by rememberUpdatedState(onBarcode)

    // Keyed on context, so the same controller and view survive recomposition and are rebuilt only
    // for a new context.
    val cameraController =
        remember(context) { LifecycleCameraController(context) }

    val previewView =
        remember(context) {
            PreviewView(context).apply {
                scaleType = PreviewView.ScaleType.FILL_CENTER
                // COMPATIBLE makes PreviewView render through a TextureView.
                implementationMode = PreviewView.ImplementationMode.COMPATIBLE
            }
        }

    // Set from the stream observer once the preview is streaming; it controls whether the torch
    // button appears.
    var hasFlashUnit by remember { mutableStateOf(false) }

    // Changed only after enableTorch's future completes without error, so the label follows the
    // state the camera confirmed.
    var torchEnabled by remember { mutableStateOf(false) }

    // Becomes true when binding fails; it hides the preview, frame and torch button and switches
    // the hint text.
    var cameraError by remember { mutableStateOf(false) }

    // Restarts whenever the controller, lifecycle owner or view changes, tearing down the old
    // scanner and binding first.
    DisposableEffect(cameraController, lifecycleOwner, previewView) {
        val scanner = BarcodeScanning.getClient()
        val mainExecutor = ContextCompat.getMainExecutor(context)
        // Cleared on dispose; callbacks already queued on the main executor check it and do
        // nothing after teardown.
        var active = true
        // Later frames can still arrive before the dialog closes, so this flag limits delivery to
        // one barcode per effect.
        var resultDelivered = false
        // Ensures the centered autofocus request is sent only on the first STREAMING event.
        var initialFocusStarted = false
        // View-referenced coordinates put each bounding box in PreviewView pixels, which lets it
        // be compared with a frame computed from the view's size; results arrive on the main
        // executor, where Compose state and haptics are updated.
        val analyzer =
            MlKitAnalyzer(
                listOf(scanner),
                CameraController.COORDINATE_SYSTEM_VIEW_REFERENCED,
                mainExecutor,
            ) { result ->
                if (!active || resultDelivered || previewView.width == 0 || previewView.height == 0) {
                    // A zero-sized view would give a degenerate frame, so frames before layout are
                    // ignored.
                    return@MlKitAnalyzer
                }
                // Only accept barcodes whose center lies inside the drawn target frame
                val barcode =
                    result.getValue(scanner)?.firstNotNullOfOrNull { foundBarcode ->
                        val bounds = foundBarcode.boundingBox ?: return@firstNotNullOfOrNull null
                        val target =
                            barcodeTarget(previewView.width.toFloat(), previewView.height.toFloat())
                        if (!target.contains(bounds.exactCenterX(), bounds.exactCenterY())) {
                            return@firstNotNullOfOrNull null
                        }
                        // A blank or null value makes this candidate null, so firstNotNullOfOrNull
                        // moves on to the next detected barcode.
                        foundBarcode.rawValue?.trim()?.takeIf { it.isNotEmpty() }
                    } ?: return@MlKitAnalyzer
                // Set before the callback so that a frame processed afterwards cannot deliver a
                // second result.
                resultDelivered = true
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                latestOnBarcode(barcode)
            }
        // Acts only on STREAMING, when the camera info and the view's metering point factory
        // reflect the running camera.
        val streamStateObserver =
            Observer<PreviewView.StreamState> { state ->
                if (!active || state != PreviewView.StreamState.STREAMING) return@Observer
                val cameraInfo = cameraController.cameraInfo
                // A null cameraInfo counts as no flash, which keeps the torch button hidden.
                hasFlashUnit = cameraInfo?.hasFlashUnit() == true
                if (initialFocusStarted || previewView.width <= 0 || previewView.height <= 0) {
                    return@Observer
                }
                initialFocusStarted = true
                val factory = previewView.meteringPointFactory
                // Focus and exposure are aimed at the view center, which is also the center of the
                // scan frame.
                val point =
                    factory.createPoint(previewView.width / 2f, previewView.height / 2f)
                val action =
                    FocusMeteringAction.Builder(
                        point,
                        FocusMeteringAction.FLAG_AF or FocusMeteringAction.FLAG_AE,
                    ).build()
                // The request is skipped when unsupported, and its result future is not observed.
                if (cameraInfo?.isFocusMeteringSupported(action) == true) {
                    cameraController.cameraControl?.startFocusAndMetering(action)
                }
            }

        // The observation is tied to the lifecycle owner and is also removed explicitly on
        // dispose.
        previewView.previewStreamState.observe(lifecycleOwner, streamStateObserver)

        val initializationFuture = cameraController.initializationFuture

        // Configuration waits for the controller's initialization and runs on the main thread.
        initializationFuture.addListener(
            {
                // If the dialog was disposed before initialization finished, nothing is bound.
                if (!active) return@addListener

                val bindResult =
                    runCatching {
                        // get rethrows an initialization failure, which runCatching records as a
                        // failed bind.
                        initializationFuture.get()
                        // With no back camera, check throws, and the dialog shows its error state
                        // instead of a blank preview.
                        check(cameraController.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA))
                        cameraController.cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
                        cameraController.setEnabledUseCases(CameraController.IMAGE_ANALYSIS)
                        cameraController.isTapToFocusEnabled = true
                        cameraController.setImageAnalysisAnalyzer(mainExecutor, analyzer)
                        // The analyzer and the view are attached before bindToLifecycle, so the
                        // first bound frames already reach both.
                        previewView.controller = cameraController
                        cameraController.bindToLifecycle(lifecycleOwner)
                    }

                // Any exception in the chain above marks the camera as unavailable.
                if (bindResult.isFailure) cameraError = true
            },
            mainExecutor,
        )

        onDispose {
            // Lowered first so that analyzer and observer callbacks still queued are ignored
            // during teardown.
            active = false
            previewView.previewStreamState.removeObserver(streamStateObserver)
            previewView.controller = null
            cameraController.clearImageAnalysisAnalyzer()
            cameraController.unbind()
            // The scanner is closed last, after the analyzer that uses it has been cleared.
            scanner.close()
        }
    }

    // The dialog ignores the platform's default width and lets content draw behind the system
    // bars; back or outside dismissal calls onClose.
    Dialog(
        onDismissRequest = onClose,
        properties =
            DialogProperties(
                usePlatformDefaultWidth = false,
                decorFitsSystemWindows = false,
            ),
    ) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
            if (!cameraError) {
                AndroidView(factory = { previewView }, modifier = Modifier.matchParentSize())

                Canvas(modifier = Modifier.matchParentSize()) {
                    // The Canvas and the PreviewView both fill the same Box, and this call uses
                    // the same proportions as the analyzer's filter.
                    val frame = barcodeTarget(size.width, size.height)

                    drawRoundRect(
                        color = Color.White,
                        topLeft = Offset(frame.left, frame.top),
                        size = Size(frame.width(), frame.height()),
                        cornerRadius = CornerRadius(12.dp.toPx()),
                        style = Stroke(width = 2.dp.toPx()),
                    )
                }
            }

            // The hint panel is inset from the top and side system bars, then given an outer
            // margin and a translucent background.
            Column(
                modifier =
                Modifier.fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .windowInsetsPadding(
                        WindowInsets.safeDrawing.only(
                            WindowInsetsSides.Top + WindowInsetsSides.Horizontal,
                        ),
                    )
                    .padding(16.dp)
                    .background(
                        Color.Black.copy(alpha = 0.72f),
                        MaterialTheme.shapes.medium,
                    )
                    .padding(12.dp),
            ) {
                Text(text = "Barkod oku", color = Color.White, style = MaterialTheme.typography.titleMedium)

                Text(
                    text = if (cameraError) {
                        "Kamera açılamadı. Barkodu arama alanına yazabilirsiniz."
                    } else {
                        "Barkodu veya QR kodu çerçeveye hizalayın."
                    },
                    color = Color.White,
                )
            }

            val controlsContainerColor = Color.Black.copy(alpha = 0.78f)
            val controlsContentColor = Color.White
            val buttonColors =
                ButtonDefaults.buttonColors(
                    containerColor = controlsContainerColor,
                    contentColor = controlsContentColor,
                )
            // The controls row is inset from the bottom and side system bars.
            Row(
                modifier =
                Modifier.align(Alignment.BottomCenter)
                    .windowInsetsPadding(
                        WindowInsets.safeDrawing.only(
                            WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal,
                        ),
                    )
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The torch button appears only after a streaming camera reports a flash unit and
                // binding did not fail.
                if (hasFlashUnit && !cameraError) {
                    Button(
                        onClick = {
                            val requestedFlashState = !torchEnabled
                            val future = cameraController.enableTorch(requestedFlashState)
                            future.addListener(
                                {
                                    // A failed future leaves torchEnabled unchanged, so the label
                                    // keeps the previous state.
                                    runCatching { future.get() }
                                        .onSuccess { torchEnabled = requestedFlashState }
                                },
                                ContextCompat.getMainExecutor(context),
                            )
                        },
                        colors = buttonColors,
                    ) {
                        Text(if (torchEnabled) "Feneri kapat" else "Fener")
                    }
                }

                Button(onClick = onClose, colors = buttonColors) {
                    Text("Kapat")
                }
            }
        }
    }
}

// Centered scan frame, used both for the overlay and to filter detected barcodes
private fun barcodeTarget(width: Float, height: Float): RectF {
    // For 1080×2400 the half width is min(453.6, 1536) = 453.6 and the half height is min(528,
    // 263.088) = 263.088, which gives a frame from (86.4, 936.912) to (993.6, 1463.088); for
    // 2400×1080 the height caps the half width at 691.2 and the half height becomes 237.6.
    val centerX = width / 2f
    val centerY = height / 2f
    val halfWidth = minOf(width * 0.42f, 0.64f * height)
    val halfHeight = minOf(height * 0.22f, halfWidth * 0.58f)
    return RectF(
        centerX - halfWidth,
        centerY - halfHeight,
        centerX + halfWidth,
        centerY + halfHeight,
    )
}
