package com.intellij.database.dialects.oracle.ex.coverage

import com.intellij.coverage.BaseCoverageSuite
import com.intellij.coverage.CoverageEngine
import com.intellij.coverage.CoverageFileProvider
import com.intellij.coverage.CoverageRunner
import com.intellij.database.dialects.oracle.testing.utplsql.UtPlSqlRunConfiguration
import com.intellij.openapi.project.Project

/**
 * Coverage suite for utPLSQL runs. It always resolves its engine to the registered
 * UtPlSqlCoverageEngine extension. It narrows the inherited run configuration to
 * UtPlSqlRunConfiguration, which the coverage runner reads to find the data source id.
 */
class UtPlSqlCoverageSuite: BaseCoverageSuite {
  constructor(name: String,
              project: Project,
              coverageRunner: CoverageRunner,
              fileProvider: CoverageFileProvider,
              timestamp: Long
  ) : super(name, project, coverageRunner, fileProvider, timestamp)

  constructor() : super()

  override fun getCoverageEngine(): CoverageEngine {
    return CoverageEngine.EP_NAME.findExtensionOrFail(UtPlSqlCoverageEngine::class.java)
  }

  override fun getConfiguration(): UtPlSqlRunConfiguration? {
    // A null configuration passes through, while any other configuration type makes this cast
    // throw ClassCastException.
    return super.getConfiguration() as UtPlSqlRunConfiguration?
  }
}
