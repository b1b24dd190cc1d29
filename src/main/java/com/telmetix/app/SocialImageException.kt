/*
 * IOException subclass that carries only a message string.
 */
package com.telmetix.app

import java.io.IOException

class SocialImageException(message: String) : IOException(message)
