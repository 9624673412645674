/*
 * Runs utPLSQL run configurations under the "Coverage" executor. The execution manager calls back
 * with the profile state. The callback gives that state the configuration's coverage file path,
 * runs it, and then attaches coverage collection to the started process. The path must be set
 * before the state executes, and attachment needs the descriptor that execution returns.
 */
package com.intellij.database.dialects.oracle.ex.coverage

import com.intellij.coverage.CoverageHelper
import com.intellij.coverage.CoverageRunnerData
import com.intellij.database.dialects.oracle.testing.utplsql.UtPlSqlRunConfiguration
import com.intellij.database.dialects.oracle.testing.utplsql.UtPlSqlRunProfileState
import com.intellij.execution.ExecutionManager
import com.intellij.execution.configurations.ConfigurationInfoProvider
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.runners.executeState
import com.intellij.execution.ui.RunContentDescriptor

internal class UtPlSqlCoverageProgramRunner : ProgramRunner<CoverageRunnerData> {
  override fun getRunnerId(): String {
    return javaClass.simpleName
  }

  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    // Only this executor id and profile type are accepted, so execute can assume a utPLSQL
    // configuration.
    return executorId == "Coverage" && profile is UtPlSqlRunConfiguration
  }

  override fun execute(environment: ExecutionEnvironment) {
    ExecutionManager.getInstance(environment.project).startRunProfile(environment) { state: RunProfileState ->
        if (state !is UtPlSqlRunProfileState) return@startRunProfile null
        // The cast throws ClassCastException if the run profile is not a RunConfigurationBase.
        val configuration = environment.runProfile as RunConfigurationBase<*>
        // The state is given the path where the coverage data file belongs, creating coverage
        // settings for the configuration if none exist yet.
        state.setCoveragePath(CoverageEnabledConfiguration.getOrCreate(configuration).getCoverageFilePath())
        val descriptor: RunContentDescriptor? = executeState(state, environment, this)
        // A null descriptor means nothing was started, so there is no process to attach coverage
        // to.
        if (descriptor != null) {
          CoverageHelper.attachToProcess(configuration, descriptor.processHandler!!, environment.runnerSettings)
        }
        // The descriptor, or null, is handed back to the execution manager as the callback's
        // result.
        descriptor
    }
  }

  override fun createConfigurationData(settingsProvider: ConfigurationInfoProvider): CoverageRunnerData {
    // No settings are read from the provider, and each call returns new empty runner data.
    return CoverageRunnerData()
  }
}
