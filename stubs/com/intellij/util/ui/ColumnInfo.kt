// Stand-in for the host IDE.
package com.intellij.util.ui

/** A table column; Item is a row and Aspect a cell. */
open class ColumnInfo<Item, Aspect>(val name: String)
