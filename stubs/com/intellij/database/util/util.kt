// Stand-in for the host IDE.
package com.intellij.database.util

import com.intellij.database.model.DasDataSource
import com.intellij.database.model.DasObject
import com.intellij.database.psi.DbDataSource
import com.intellij.util.containers.JBIterable

object DbImplUtil {
  fun getIntrospectionScope(dataSource: DasDataSource) = dataSource.introspectedSchemas

  /** Each data source of this host is a local one. */
  fun getMaybeLocalDataSource(dataSource: DbDataSource): DbDataSource? = dataSource
}

object QNameUtil {
  /** The objects along the dotted path [qName], each part matched ignoring case; empty if one matches none. */
  fun findByQName(model: DasObject, qName: String, nameFunction: (DasObject) -> String): JBIterable<DasObject> {
    val path = ArrayList<DasObject>()
    for (part in qName.split('.')) {
      val parent = path.lastOrNull() ?: model
      path.add(parent.getDasChildren(null).firstOrNull { nameFunction(it).equals(part, ignoreCase = true) } ?: return JBIterable.empty())
    }
    return JBIterable(path)
  }
}
