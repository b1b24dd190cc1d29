/*
 * Holds a callback that takes a Long and does nothing with it.
 */
package com.telmetix.app

internal val MobileAdminWriteCallback: (Long) -> Unit = {}
