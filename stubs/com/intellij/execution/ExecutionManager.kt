// Stand-in for the host IDE.
package com.intellij.execution

import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.project.Project

class ExecutionManager(project: Project) {
  /** What the Run tool window shows, a descriptor per started run. */
  val descriptors = ArrayList<RunContentDescriptor>()

  fun startRunProfile(environment: ExecutionEnvironment, starter: (RunProfileState) -> RunContentDescriptor?) {
    environment.runProfile.getState(environment)?.let(starter)?.let(descriptors::add)
  }

  companion object {
    fun getInstance(project: Project) = project.getService(ExecutionManager::class.java)
  }
}

open class ProcessHandler {
  private val terminationListeners = ArrayList<() -> Unit>()

  fun addTerminationListener(listener: () -> Unit) = terminationListeners.add(listener)

  /**
   * Calls the listeners at once; the IDE's handler notifies them only after the process
   * terminates.
   */
  fun destroyProcess() = terminationListeners.forEach { it() }
}
