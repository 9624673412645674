// Stand-in for the host IDE.
package com.intellij.execution.configurations

import com.intellij.execution.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment

interface RunProfile {
  /**
   * The IDE's RunProfile.getState also receives the Executor.
   */
  fun getState(environment: ExecutionEnvironment): RunProfileState?
}

interface RunProfileState {
  fun execute(): ProcessHandler
}

interface ConfigurationInfoProvider
