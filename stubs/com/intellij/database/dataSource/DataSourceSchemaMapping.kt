// Stand-in for the host IDE.
package com.intellij.database.dataSource

import com.intellij.database.model.DasObject

object DataSourceSchemaMapping {
  fun isIntrospected(scope: Set<String>, obj: DasObject) = obj.getName() in scope
}
