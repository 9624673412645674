// Stand-in for the host IDE.
package com.intellij.database.dataSource.srcStorage

import com.intellij.database.model.CasingProvider
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicSourceAware
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** The storage of database sources: [ROOT]/data source id/schema/a file per object that has source text. */
object DbSrcUtils {
  const val ROOT = "/dbsrc"

  fun getPath(project: Project?, dataSource: DbDataSource, element: BasicSourceAware, casing: CasingProvider, type: DbSrcFileSystemCore.ItemType): String {
    val source = element as DbElement
    var schema: DbElement = source
    while (schema.kind != ObjectKind.SCHEMA) schema = schema.parent as DbElement
    return "$ROOT/${dataSource.id}/${schema.getName()}/${source.getName()}.${source.kind}.sql"
  }

  /** The folder of a data source or a schema; null for other objects. */
  fun findDbSrcDir(element: DbElement): VirtualFile? = when (element.kind) {
    ObjectKind.ROOT -> VirtualFile("$ROOT/${element.dataSource.id}")
    ObjectKind.SCHEMA -> VirtualFile("$ROOT/${element.dataSource.id}/${element.getName()}")
    else -> null
  }

  fun findDbSrcFile(element: DbElement, create: Boolean): VirtualFile? =
    (element as? BasicSourceAware)?.let { VirtualFile(getPath(null, element.dataSource, it, element.dataSource, DbSrcFileSystemCore.ItemType.SRC)) }

  /** The source file of [element], or the folder of [dataSource] when element is null. */
  fun findDbSrcFile(dataSource: DbDataSource, element: DbElement?, create: Boolean) =
    if (element == null) findDbSrcDir(dataSource) else findDbSrcFile(element, create)

  fun isDbSrcFile(file: VirtualFile?) = file != null && "${file.path}/".startsWith("$ROOT/")
}

object DbSrcFileSystemCore {
  enum class ItemType { SRC }
}
