/*
 * Hides the soft keyboard when the user taps empty space, and makes a dialog's dismiss request
 * close an open keyboard before it closes the dialog. A pointer modifier checks the final pass of
 * each gesture to find a blank tap. A remembered lambda hides the keyboard through focus clearing,
 * the keyboard controller and InputMethodManager. KeyboardAwareContent applies both and reports
 * keyboard visibility and that lambda through bindDismiss, and AppDialog and AppAlertDialog store
 * them in a remembered DialogKeyboardDismiss that their onDismissRequest reads.
 */
package com.telmetix.app

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.inputmethod.InputMethodManager
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider

/** Taps on blank space dismiss the keyboard; taps consumed by fields or buttons do not. */
private fun Modifier.dismissKeyboardOnBlankTap(onDismiss: () -> Unit): Modifier = pointerInput(
    onDismiss,
) {
    // Watching the Final pass lets child fields and buttons consume events first, so any
    // consumption they do counts against treating the tap as blank.
    awaitEachGesture {
        // With requireUnconsumed = false, a down already consumed by a child still starts
        // tracking, and blankTap records at once that it was consumed.
        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Final)
        var blankTap = !down.isConsumed
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Final)
            // A second pointer at any point turns the gesture into multi-touch, so it can no
            // longer count as a blank tap.
            if (event.changes.size != 1) blankTap = false
            val change = event.changes.firstOrNull { it.id == down.id }
            // The tap is cancelled if the first pointer disappears, is consumed, or moves past
            // touch slop, so a drag or scroll never hides the keyboard.
            if (change == null || change.isConsumed || (change.position - down.position).getDistance() > viewConfiguration.touchSlop) blankTap = false
            // The gesture ends when no pointer is still pressed, so onDismiss runs at most once
            // per gesture and only on release.
            if (event.changes.none { it.pressed }) {
                if (blankTap) onDismiss()
                break
            }
        }
    }
}

/** Hide IME through every platform/compose path, including when focus is already cleared. */
@Composable
private fun keyboardDismissAction(): () -> Unit {
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val view = LocalView.current
    // Keyed on the three locals, the same lambda instance comes back on each recomposition while
    // they stay the same, so pointerInput keyed on it does not restart.
    return remember(focusManager, keyboardController, view) {
        {
            // Focus is cleared in Compose and then on the view tree, and the keyboard is then
            // hidden through both the controller and InputMethodManager, so it also closes when
            // Compose focus was already cleared.
            focusManager.clearFocus()
            view.rootView.findFocus()?.clearFocus()
            keyboardController?.hide()
            (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun KeyboardAwareContent(
    expand: Boolean = true,
    bindDismiss: ((Boolean, () -> Unit) -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // Reading isImeVisible during composition makes this recompose when the keyboard shows or
    // hides. SideEffect then gives the caller the current value after each composition.
    val dismissKeyboard = keyboardDismissAction()
    if (bindDismiss != null) {
        val imeVisible = WindowInsets.isImeVisible
        SideEffect { bindDismiss(imeVisible, dismissKeyboard) }
    }
    // With expand, the content fills the space. Otherwise the Column wraps its content, and weight
    // with fill = false limits the content to the height left above the keyboard padding.
    if (expand) {
        Box(Modifier.fillMaxSize().imePadding().dismissKeyboardOnBlankTap(dismissKeyboard)) { content() }
    } else {
        Column(
            Modifier.fillMaxWidth().imePadding().dismissKeyboardOnBlankTap(dismissKeyboard),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Box(Modifier.fillMaxWidth().weight(1f, fill = false)) { content() }
        }
    }
}

@Composable
fun AppDialog(
    onDismissRequest: () -> Unit,
    properties: DialogProperties = DialogProperties(),
    backgroundColor: Color = Color.Unspecified,
    content: @Composable () -> Unit,
) {
    // Holds the latest keyboard visibility and hide action written by bindDismiss, so the dismiss
    // lambda reads current values. The caller's properties are copied, but decorFitsSystemWindows
    // is forced to false so the content handles insets and imePadding takes effect.
    val keyboard = remember { DialogKeyboardDismiss() }
    // While the keyboard is visible, a dismiss request only hides the keyboard.
    Dialog(
        onDismissRequest = { if (keyboard.imeVisible) keyboard.action() else onDismissRequest() },
        properties = DialogProperties(
            dismissOnBackPress = properties.dismissOnBackPress,
            dismissOnClickOutside = properties.dismissOnClickOutside,
            securePolicy = properties.securePolicy,
            usePlatformDefaultWidth = properties.usePlatformDefaultWidth,
            decorFitsSystemWindows = false,
        ),
    ) {
        val view = LocalView.current
        // Only a specified color changes the window, setting both its background and its
        // navigation bar color. If the view's parent is not a DialogWindowProvider, nothing is
        // set.
        SideEffect {
            if (backgroundColor != Color.Unspecified) {
                (view.parent as? DialogWindowProvider)?.window?.run {
                    setBackgroundDrawable(ColorDrawable(backgroundColor.toArgb()))
                    navigationBarColor = backgroundColor.toArgb()
                }
            }
        }
        // A dialog with platform default width wraps its content, and any other dialog fills the
        // window.
        KeyboardAwareContent(
            expand = !properties.usePlatformDefaultWidth,
            bindDismiss = { imeVisible, dismiss ->
                keyboard.imeVisible = imeVisible
                keyboard.action = dismiss
            },
            content = content,
        )
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AppAlertDialog(
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    dismissButton: @Composable (() -> Unit)? = null,
    icon: @Composable (() -> Unit)? = null,
    title: @Composable (() -> Unit)? = null,
    text: @Composable (() -> Unit)? = null,
    shape: Shape = AlertDialogDefaults.shape,
    containerColor: Color = AlertDialogDefaults.containerColor,
    properties: DialogProperties = DialogProperties(),
) {
    val keyboard = remember { DialogKeyboardDismiss() }
    // A blank tap anywhere in the dialog calls whatever action is stored in keyboard at that
    // moment.
    val dismissibleModifier = modifier.dismissKeyboardOnBlankTap { keyboard.action() }
    // Only a text slot writes to keyboard, so when text is null nothing in this function updates
    // its action or visibility.
    val keyboardAwareText = text?.let { body ->
        @Composable {
            val dismissKeyboard = keyboardDismissAction()
            val imeVisible = WindowInsets.isImeVisible
            SideEffect {
                keyboard.action = dismissKeyboard
                keyboard.imeVisible = imeVisible
            }
            Column { body() }
        }
    }
    // The container color is made fully opaque whatever alpha the caller passes.
    AlertDialog(
        onDismissRequest = { if (keyboard.imeVisible) keyboard.action() else onDismissRequest() },
        confirmButton = confirmButton,
        modifier = dismissibleModifier,
        dismissButton = dismissButton,
        icon = icon,
        title = title,
        text = keyboardAwareText,
        shape = shape,
        containerColor = containerColor.copy(alpha = 1f),
        properties = properties,
    )
}

@Composable
fun AppDecisionButton(
    affirmative: Boolean,
    onClick: () -> Unit,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    // An affirmative button uses the first ARGB color and any other button the second.
    val background = Color(if (affirmative) 0xFF197040 else 0xFFBA262E)
    // The button is at least 84 by 44 dp, and when disabled it uses a fixed container color with
    // white content.
    Button(
        onClick = onClick,
        modifier = Modifier.defaultMinSize(minWidth = 84.dp, minHeight = 44.dp),
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(background, Color.White, Color(0xFF505963), Color.White),
        content = content,
    )
}
