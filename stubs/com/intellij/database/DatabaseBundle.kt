// Stand-in for the host IDE.
package com.intellij.database

import java.util.ResourceBundle

/** The database tools' messages, from messages/DatabaseBundle.properties. */
object DatabaseBundle {
  fun message(key: String): String = ResourceBundle.getBundle("messages.DatabaseBundle").getString(key)
}

/** A data source's kind of database, and so the dialect of its source files. */
enum class Dbms {
  ORACLE, POSTGRES;

  val isOracle get() = this == ORACLE
}
