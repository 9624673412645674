// Stand-in for the host IDE.
package com.intellij.execution.runners

import com.intellij.execution.configurations.ConfigurationInfoProvider
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.components.ExtensionPointName
import com.intellij.openapi.project.Project

/**
 * Carries no executor or runner, unlike the IDE's ExecutionEnvironment, which holds both.
 */
class ExecutionEnvironment(val project: Project, val runProfile: RunProfile, val runnerSettings: Any? = null)

interface ProgramRunner<Settings> {
  fun getRunnerId(): String
  fun canRun(executorId: String, profile: RunProfile): Boolean
  fun execute(environment: ExecutionEnvironment)
  fun createConfigurationData(settingsProvider: ConfigurationInfoProvider): Settings?

  companion object {
    private val EP_NAME = ExtensionPointName<ProgramRunner<*>>("programRunner")

    fun getRunner(executorId: String, profile: RunProfile) = EP_NAME.extensionList.firstOrNull { it.canRun(executorId, profile) }
  }
}

/** Executes [state] and wraps its process in what the Run tool window shows. */
fun executeState(state: RunProfileState, environment: ExecutionEnvironment, runner: ProgramRunner<*>): RunContentDescriptor? =
  RunContentDescriptor(state.execute())
