// Stand-in for the host IDE.
package com.intellij.database.model

import com.intellij.util.containers.JBIterable

interface DasObject {
  val kind: ObjectKind

  fun getName(): String

  /** The children of [kind], or all the children when kind is null. */
  fun getDasChildren(kind: ObjectKind?): JBIterable<DasObject>
}

interface DasDataSource {
  /** The names of the schemas that introspection reads. */
  val introspectedSchemas: Set<String>
}

enum class ObjectKind { ROOT, SCHEMA, ROUTINE, PACKAGE, OBJECT_TYPE, BODY }

/** How a model cases names; this host keeps them as they are. */
interface CasingProvider
