/*
 * Downloads a quotation file by route id and file id, closing the response after reading its
 * bytes.
 */
package com.telmetix.app

import com.telmetix.app.data.ApiProvider

internal suspend fun fetchMediaBytes(route: ManagementMedia): ByteArray {
    val response = ApiProvider.api.quotationFile(route.id, route.fileId)
    return response.use { it.bytes() }
}
