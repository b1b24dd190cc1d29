/*
 * A private lambda, visible only in this file, that maps a section to its title.
 */
package com.telmetix.app

import com.telmetix.app.data.CommercialSection

private val CommercialSectionTitle: (CommercialSection) -> String = { section -> section.title }
