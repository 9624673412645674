// Stand-in for the host IDE.
package com.intellij.rt.coverage.data

/** Coverage data: a ClassData per class name, here per source file path. */
class ProjectData {
  val classes = LinkedHashMap<String, ClassData>()

  fun getOrCreateClassData(name: String) = classes.getOrPut(name) { ClassData() }
}

class ClassData {
  private var lines = arrayOf<LineData?>()

  fun getLines() = lines

  fun setLines(lines: Array<LineData?>) {
    this.lines = lines
  }
}

class LineData(val lineNumber: Int, val methodSignature: String?) {
  var hits = 0
}
