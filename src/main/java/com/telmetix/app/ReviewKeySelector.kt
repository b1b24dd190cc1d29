/*
 * Builds a stable lazy-list key for a review as the text "review-" followed by the review's id.
 */
package com.telmetix.app

import com.google.gson.JsonObject

private object ReviewKeySelector : (JsonObject) -> Any {
    override fun invoke(review: JsonObject): Any =
        "review-${long(review, "id")}"
}
