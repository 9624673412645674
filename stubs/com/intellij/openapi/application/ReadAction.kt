// Stand-in for the host IDE.
package com.intellij.openapi.application

object ReadAction {
  /** This host has one thread, so it needs no lock. */
  fun <T, E : Throwable> compute(action: () -> T): T = action()
}
