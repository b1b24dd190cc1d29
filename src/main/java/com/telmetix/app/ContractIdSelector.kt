/*
 * Maps each ContractRow to its id, typed as nullable Any.
 */
package com.telmetix.app

import com.telmetix.app.data.ContractRow

private object ContractIdSelector : Function1<ContractRow, Any?> {
    override fun invoke(it: ContractRow): Any? = it.id
}
