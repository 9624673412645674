// Stand-in for the host IDE.
package com.intellij.openapi.util.text

object StringUtil {
  fun toLowerCase(text: String) = text.lowercase()
}
