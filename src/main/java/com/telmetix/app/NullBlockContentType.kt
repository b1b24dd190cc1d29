package com.telmetix.app

/** Content type for lazy block items: always null. */
private object NullBlockContentType : (Any) -> Nothing? { override fun invoke(item: Any): Nothing? = null }
