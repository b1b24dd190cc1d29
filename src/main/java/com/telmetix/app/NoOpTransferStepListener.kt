/*
 * Transfer step callback that ignores every step number it is given.
 */
package com.telmetix.app

internal val NoOpTransferStepListener: (Int) -> Unit = {}
