// Stand-in for the host IDE.
package com.intellij.database.psi

import com.intellij.database.Dbms
import com.intellij.database.model.CasingProvider
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.DasObject
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicSourceAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiNamedElement
import com.intellij.util.containers.JBIterable

class DbPsiFacade(project: Project) {
  val dataSources = ArrayList<DbDataSource>()

  fun findDataSource(id: String?) = dataSources.firstOrNull { it.id == id }

  companion object {
    fun getInstance(project: Project) = project.getService(DbPsiFacade::class.java)
  }
}

/** A model object as PSI: its parent is the object that holds it. */
interface DbElement : DasObject, PsiNamedElement {
  val dataSource: DbDataSource

  override fun getName(): String

  override fun getDasChildren(kind: ObjectKind?): JBIterable<DbElement>

  fun canNavigate(): Boolean

  fun navigate(requestFocus: Boolean)
}

/** An object of a data source's model, and the parent of [children]. */
open class DbObject(private val objectName: String, override val kind: ObjectKind, private val children: List<DbObject> = listOf()) : DbElement {
  private var parentObject: DbObject? = null

  init {
    children.forEach { it.parentObject = this }
  }

  override val parent get() = parentObject

  override val dataSource: DbDataSource get() = parentObject!!.dataSource

  override fun getName() = objectName

  override fun getDasChildren(kind: ObjectKind?) = JBIterable(children.filter { kind == null || it.kind == kind })

  override fun canNavigate() = false

  override fun navigate(requestFocus: Boolean) {}
}

/** A model object that has source text. */
class DbSourceObject(name: String, kind: ObjectKind, children: List<DbObject> = listOf()) : DbObject(name, kind, children), BasicSourceAware

/** A data source of [dbms]; its model is the tree of [schemas] under the data source itself. */
class DbDataSource(val id: String, name: String, val dbms: Dbms, override val introspectedSchemas: Set<String>, schemas: List<DbObject>)
  : DbObject(name, ObjectKind.ROOT, schemas), DasDataSource, CasingProvider {
  val model get() = this

  override val dataSource get() = this
}
