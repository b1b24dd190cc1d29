/*
 * Holds the list of province options as one catalog value.
 */
package com.telmetix.app.data

data class LocationCatalog(val provinces: List<ProvinceOption>)
