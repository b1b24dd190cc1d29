/*
 * Function object that turns a commercial section into its title.
 */
package com.telmetix.app

import com.telmetix.app.data.CommercialSection

internal object CommercialSectionTitle : (CommercialSection) -> String {
  override
  fun invoke(
    p1: CommercialSection,
  ): String = p1.title
}
