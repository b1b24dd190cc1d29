/*
 * A function object that turns a JSON element into its string value through asString.
 */
package com.telmetix.app

import com.google.gson.JsonElement

private object JsonStringMapper : (JsonElement) -> CharSequence { override fun invoke(item: JsonElement): CharSequence = item.asString }
