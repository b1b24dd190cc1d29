package com.telmetix.app.data

/**
 * Relative path with no leading or trailing slash; add separators when joining.
 */
const val mobileAdminPath = "api/v1/admin"
