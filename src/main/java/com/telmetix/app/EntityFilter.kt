/*
 * Choice between listing all entities, only active ones or only inactive ones.
 */
package com.telmetix.app

enum class EntityFilter { All, Active, Inactive }
