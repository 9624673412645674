// Stand-in for the host IDE.
package com.intellij.openapi.util.io

import java.io.File

object FileUtil {
  fun loadFile(file: File) = file.readText()
}
