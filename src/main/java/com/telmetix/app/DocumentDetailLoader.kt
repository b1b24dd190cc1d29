/*
 * Runs the kind's detail loader with the optional id and returns its data object.
 */
package com.telmetix.app

import com.google.gson.JsonObject

internal suspend fun loadDocumentDetail(kind: DocumentKind, resumeId: Long?): JsonObject =
    detailLoader(kind)(resumeId).getAsJsonObject("data")
