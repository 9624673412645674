// Stand-in for the host IDE.
package com.intellij.database.dialects.oracle.testing.utplsql

import com.intellij.execution.ProcessHandler
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project

/** The data source whose utPLSQL tests a configuration runs. */
class UtPlSqlRunConfigurationOptions(val dataSourceId: String?)

class UtPlSqlRunConfiguration(project: Project, name: String, options: UtPlSqlRunConfigurationOptions)
  : RunConfigurationBase<UtPlSqlRunConfigurationOptions>(project, name, options) {
  override fun getState(environment: ExecutionEnvironment) = UtPlSqlRunProfileState()
}

class UtPlSqlRunProfileState : RunProfileState {
  private var coveragePath: String? = null

  fun setCoveragePath(path: String?) {
    coveragePath = path
  }

  override fun execute() = UtPlSqlProcessHandler(coveragePath)
}

/** The run on a database, which can't be had: the caller writes the report to [coveragePath], then ends it. */
class UtPlSqlProcessHandler(val coveragePath: String?) : ProcessHandler()
