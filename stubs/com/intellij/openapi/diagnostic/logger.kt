// Stand-in for the host IDE.
package com.intellij.openapi.diagnostic

/** Writes through java.util.logging. */
class Logger(private val logger: java.util.logging.Logger) {
  fun warn(message: Any) = logger.warning(message.toString())
}

inline fun <reified T> logger() = Logger(java.util.logging.Logger.getLogger(T::class.java.name))

interface ControlFlowException
