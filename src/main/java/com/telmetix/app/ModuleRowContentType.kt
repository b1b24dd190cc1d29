/*
 * Returns the same content type for every module row list.
 */
package com.telmetix.app

internal object ModuleRowContentType : (List<HomeModule>) -> Any {
    override fun invoke(it: List<HomeModule>): Any = "module-row"
}
