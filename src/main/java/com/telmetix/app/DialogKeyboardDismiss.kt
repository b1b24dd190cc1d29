/*
 * Mutable holder for an imeVisible flag and a replaceable action, initially false and a no-op.
 */
package com.telmetix.app

internal class DialogKeyboardDismiss {
    var imeVisible = false
    var action: () -> Unit = {}
}
