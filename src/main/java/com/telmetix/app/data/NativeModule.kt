/*
 * One module entry: code, title, route, plus an optional id and note.
 */
package com.telmetix.app.data

data class NativeModule(val code: String, val title: String, val route: String, val id: String = "", val note: String? = null)
