/*
 * Gives each utPLSQL coverage suite a file root to annotate: the suite's run configuration names a
 * data source, and the database source file found for that data source becomes the root.
 */
package com.intellij.database.dialects.oracle.ex.coverage

import com.intellij.coverage.CoverageDataManager
import com.intellij.coverage.CoverageSuitesBundle
import com.intellij.coverage.SimpleCoverageAnnotator
import com.intellij.database.dataSource.srcStorage.DbSrcUtils
import com.intellij.database.psi.DbPsiFacade
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

@Service(Service.Level.PROJECT)
class UtPlSqlCoverageAnnotator(project: Project) : SimpleCoverageAnnotator(project) {
  /**
   * Suites of other types, a missing state or data source id, an unknown data source, or no source
   * file all drop out as null. The LinkedHashSet keeps one root per file in suite order.
   */
  override fun getRoots(project: Project, dataManager: CoverageDataManager, suite: CoverageSuitesBundle): Array<VirtualFile> =
    suite.suites.mapNotNullTo(LinkedHashSet()) { coverageSuite ->
      (coverageSuite as? UtPlSqlCoverageSuite)?.configuration?.state?.dataSourceId?.let { DbPsiFacade.getInstance(project).findDataSource(it) }
        ?.let { DbSrcUtils.findDbSrcFile(it, null, false) }
    }.toTypedArray()
}
