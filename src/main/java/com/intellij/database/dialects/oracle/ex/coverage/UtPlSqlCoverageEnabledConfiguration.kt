/*
 * Enables coverage on a utPLSQL run configuration, using the registered UtPlSqlCoverageRunner
 * instance as its runner.
 */
package com.intellij.database.dialects.oracle.ex.coverage

import com.intellij.coverage.CoverageRunner
import com.intellij.database.dialects.oracle.testing.utplsql.UtPlSqlRunConfiguration
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration

class UtPlSqlCoverageEnabledConfiguration(configuration: UtPlSqlRunConfiguration)
  : CoverageEnabledConfiguration(configuration, CoverageRunner.getInstance(UtPlSqlCoverageRunner::class.java)) {
  /**
   * The cast cannot fail, because the constructor only accepts a UtPlSqlRunConfiguration.
   */
  override fun getConfiguration() = super.getConfiguration() as UtPlSqlRunConfiguration
}
