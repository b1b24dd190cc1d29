/*
 * Four filter values, with each ordinal set by declaration order, so All is 0.
 */
package com.telmetix.app

enum class DocumentFilter { All, Draft, Processed, Cancelled }
