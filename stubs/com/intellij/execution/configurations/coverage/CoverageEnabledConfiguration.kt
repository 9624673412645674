// Stand-in for the host IDE.
package com.intellij.execution.configurations.coverage

import com.intellij.coverage.CoverageEngine
import com.intellij.coverage.CoverageRunner
import com.intellij.execution.configurations.RunConfigurationBase
import java.io.File

abstract class CoverageEnabledConfiguration(private val runConfiguration: RunConfigurationBase<*>, val coverageRunner: CoverageRunner) {
  open fun getConfiguration(): RunConfigurationBase<*> = runConfiguration

  /** A file in the temp folder named after the configuration, with the runner's data file extension. */
  fun getCoverageFilePath() = File(System.getProperty("java.io.tmpdir"), "${runConfiguration.name}.${coverageRunner.getDataFileExtension()}").path

  companion object {
    fun getOrCreate(configuration: RunConfigurationBase<*>) =
      CoverageEngine.EP_NAME.extensionList.first { it.isApplicableTo(configuration) }.createCoverageEnabledConfiguration(configuration)
  }
}
