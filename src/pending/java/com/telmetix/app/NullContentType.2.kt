package com.telmetix.app

/** Content type for lazy topic items: always null. */
private object NullContentType : (Any) -> Nothing? { override fun invoke(item: Any): Nothing? = null }
