/*
 * Relative path string, without a leading slash, for the versioned service assets management API.
 */
package com.telmetix.app.data

const val assetsPath = "api/v1/service/assets-management"
