/*
 * Reads a utPLSQL JSON coverage report into the coverage framework's ProjectData. loadCoverageData
 * first requires a UtPlSqlCoverageSuite, then parses the whole file and passes it to loadData.
 * loadData turns each "source_files" entry's "coverage" array into per-line hit counts. It stores
 * them under a path that extractFilePath finds through the data source of the suite's run
 * configuration. Objects whose path cannot be found are logged, reported as warnings and skipped,
 * while other exceptions turn the whole load into a failed result.
 */
package com.intellij.database.dialects.oracle.ex.coverage

import com.intellij.coverage.CoverageEngine
import com.intellij.coverage.CoverageLoadErrorReporter
import com.intellij.coverage.CoverageLoadingResult
import com.intellij.coverage.CoverageRunner
import com.intellij.coverage.CoverageSuite
import com.intellij.coverage.FailedCoverageLoadingResult
import com.intellij.coverage.SuccessCoverageLoadingResult
import com.intellij.database.dataSource.srcStorage.DbSrcFileSystemCore
import com.intellij.database.dataSource.srcStorage.DbSrcUtils
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicSourceAware
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.QNameUtil
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.rt.coverage.data.LineData
import com.intellij.rt.coverage.data.ProjectData
import java.io.File
import java.util.concurrent.CancellationException
import org.codehaus.jettison.json.JSONObject
import org.codehaus.jettison.json.JSONTokener

private val LOG = logger<UtPlSqlCoverageRunner>()

internal class UtPlSqlCoverageRunner : CoverageRunner() {
  override fun getPresentableName(): String {
    return "utPLSQL"
  }

  override fun acceptsCoverageEngine(engine: CoverageEngine): Boolean {
    return engine is UtPlSqlCoverageEngine
  }

  override fun getDataFileExtension(): String {
    return "json"
  }

  override fun loadCoverageData(
    sessionDataFile: File,
    baseCoverageSuite: CoverageSuite?,
    reporter: CoverageLoadErrorReporter
  ): CoverageLoadingResult {
    try {
      // A null suite also fails this check and is named "null" in the message.
      if (baseCoverageSuite !is UtPlSqlCoverageSuite) {
        val actualClassName = if (baseCoverageSuite == null) "null" else baseCoverageSuite.javaClass.name
        return FailedCoverageLoadingResult("Wrong suite type: Expected UtPlSql coverage suite, got " + actualClassName)
      }
      val json = JSONObject(JSONTokener(FileUtil.loadFile(sessionDataFile)))
      return SuccessCoverageLoadingResult(loadData(json, baseCoverageSuite, reporter))
    }
    catch (e: Exception) {
      // Cancellation and control-flow exceptions are rethrown so they keep propagating instead of
      // being turned into a load failure.
      if (e is CancellationException || e is ControlFlowException) throw e
      LOG.warn(e)
      // Any other parse or lookup error is logged and returned as a failed result rather than
      // thrown.
      return FailedCoverageLoadingResult(e, true)
    }
  }

  override fun getId(): String {
    return "utPlSqlCoverageRunner"
  }

  private fun loadData(json: JSONObject, suite: UtPlSqlCoverageSuite, reporter: CoverageLoadErrorReporter): ProjectData {
    val res = ProjectData()
    val files = json.getJSONArray("source_files")
    for (idx in 0..<files.length()) {
      val file = files.getJSONObject(idx)
      val coverage = file.getJSONArray("coverage")
      val lines = ArrayList<LineData>()
      for (ln in 0..<coverage.length()) {
        // entries without a numeric hit count are lines that carry no coverage data
        val hits = coverage.optInt(ln, -1)
        if (hits >= 0) {
          val data = LineData(ln + 1, null)
          data.hits = hits
          lines.add(data)
        }
      }
      val filePath = extractFilePath(file.getString("name"), suite, reporter)
      // Line data built for an object whose path is unknown is dropped.
      if (filePath != null) {
        val classData = res.getOrCreateClassData(filePath)
        classData.setLines(lines.toTypedArray<LineData?>())
      }
    }
    return res
  }

  private fun extractFilePath(objName: String, suite: UtPlSqlCoverageSuite, reporter: CoverageLoadErrorReporter): String? {
    // A missing configuration, state or data source id at any step leads to the else branch.
    val dsId = suite.getConfiguration()?.getState()?.dataSourceId
    if (dsId != null) {
      val ds = DbPsiFacade.getInstance(suite.getProject()).findDataSource(dsId)
      if (ds == null) {
        val msg = "Could not find DB data source with ID $dsId"
        LOG.warn(msg)
        reporter.reportWarning(msg)
        return null
      }
      val model = ds.model
      // Candidates are looked up by the qualified object name, with each candidate's name
      // lowercased for matching.
      return QNameUtil.findByQName(model, objName) { o -> StringUtil.toLowerCase(o.getName()) }
        // packages and object types keep their source in the body
        .filterMap { o ->
          val kind = o.kind
          if (kind == ObjectKind.PACKAGE || kind == ObjectKind.OBJECT_TYPE) o.getDasChildren(ObjectKind.BODY).first() else o
        }
        .filter(BasicSourceAware::class.java)
        .first()?.let {
          // The path is built against the local data source. The non-null assertion throws if
          // there is none, and that exception ends in a failed load.
          DbSrcUtils.getPath(suite.getProject(), DbImplUtil.getMaybeLocalDataSource(ds)!!, it, model, DbSrcFileSystemCore.ItemType.SRC)
        } ?: run {
          val msg = "Could not find source of DB object $objName in data source $dsId"
          LOG.warn(msg)
          reporter.reportWarning(msg)
          null
        }
    }
    else {
      val msg = "Could not find DB data source ID for given UtPlSql coverage suite"
      LOG.warn(msg)
      reporter.reportWarning(msg)
      return null
    }
  }
}
