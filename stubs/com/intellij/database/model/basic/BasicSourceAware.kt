// Stand-in for the host IDE.
package com.intellij.database.model.basic

/** A model object that has source text. */
interface BasicSourceAware
