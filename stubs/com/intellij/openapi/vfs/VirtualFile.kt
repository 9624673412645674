// Stand-in for the host IDE.
package com.intellij.openapi.vfs

/** A file or folder, known by its path. */
data class VirtualFile(val path: String)
