/*
 * Tests the utPLSQL coverage support on the sample project. It covers running a configuration with
 * the Coverage executor, turning a utPLSQL JSON report into line hits per source file, choosing
 * which SQL files get coverage, and building the coverage view tree and the annotator's roots.
 * run() drives the whole path: it starts the configuration, writes the report where the process
 * says and ends the process, after which the data manager holds the bundle to check. load()
 * instead hands a report file straight to the runner and flattens the result to "line:hits"
 * strings and a warning count.
 */
package com.intellij.database.dialects.oracle.ex.coverage

import com.intellij.coverage.BaseCoverageSuite
import com.intellij.coverage.CoverageDataManager
import com.intellij.coverage.CoverageRunner
import com.intellij.coverage.CoverageSuitesBundle
import com.intellij.database.Dbms
import com.intellij.database.dialects.oracle.testing.utplsql.UtPlSqlProcessHandler
import com.intellij.database.dialects.oracle.testing.utplsql.UtPlSqlRunConfiguration
import com.intellij.database.dialects.oracle.testing.utplsql.UtPlSqlRunConfigurationOptions
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbPsiFacade
import com.intellij.execution.ExecutionManager
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.idea.sampleProject
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.sql.psi.SqlFile
import com.intellij.sql.psi.SqlLanguageDialect
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * Paths of the source files that the report covers, in the storage layout /dbsrc/<data source
 * id>/<schema>/<name>.<kind>.sql; the tests expect them as the class keys of the loaded data.
 */
private const val BODY = "/dbsrc/hr/HR/PAYROLL.BODY.sql"
private const val ROUTINE = "/dbsrc/hr/HR/RAISE_SALARY.ROUTINE.sql"

class UtPlSqlCoverageTest {
  private val project = sampleProject()
  /**
   * A relative path, so it resolves against the working directory the tests run in.
   */
  private val report = File("stubs/com/intellij/idea/utplsql-coverage.json").readText()
  private val configuration = UtPlSqlRunConfiguration(project, "tests", UtPlSqlRunConfigurationOptions("hr"))
  /**
   * The engine of a suite made with no arguments, shared by the view, filter and annotator checks.
   */
  private val engine = UtPlSqlCoverageSuite().getCoverageEngine()
  private val runner = CoverageRunner.getInstance(UtPlSqlCoverageRunner::class.java)
  /**
   * A suite of the same engine that is not a UtPlSqlCoverageSuite and has no configuration; the
   * tests expect loading for it to fail and the roots to skip it.
   */
  private val otherSuite = object : BaseCoverageSuite() {
    override fun getCoverageEngine() = engine
  }

  /**
   * A utPLSQL suite that differs only in its configuration's data source id; the tests pass "hr",
   * "crm", null and an id that no data source has.
   */
  private fun suite(dataSourceId: String?) = UtPlSqlCoverageSuite("tests", project, runner, { "" }, 0).apply {
    setConfiguration(UtPlSqlRunConfiguration(project, "tests", UtPlSqlRunConfigurationOptions(dataSourceId)))
  }

  /** Runs [configuration] with the Coverage executor, utPLSQL writing [report]; gives the process and the bundle shown. */
  private fun run(): Pair<UtPlSqlProcessHandler, CoverageSuitesBundle> {
    ProgramRunner.getRunner("Coverage", configuration)!!.execute(ExecutionEnvironment(project, configuration))
    // ExecutionManager appends a descriptor per started run, so the last one belongs to the run
    // just started.
    val process = ExecutionManager.getInstance(project).descriptors.last().processHandler as UtPlSqlProcessHandler
    // The report goes where the process was told to write it, so the suite made when the process
    // ends reads this text.
    File(process.coveragePath!!).writeText(report)
    // Termination listeners run at once, so the data manager's current bundle can be read right
    // after.
    process.destroyProcess()
    return process to CoverageDataManager.getInstance(project).currentSuitesBundle!!
  }

  /** The line hits per path, or "failed", and the number of warnings, of loading [text] for [suite]. */
  private fun load(text: String, suite: BaseCoverageSuite = suite("hr")): Pair<Any, Int> {
    val warnings = ArrayList<String>()
    // Writes the text to a fresh temp file and collects each warning the runner reports.
    val result = runner.loadCoverageData(File.createTempFile("utplsql", ".json").apply { writeText(text) }, suite, warnings::add)
    // A failed load has no project data and shows as "failed"; otherwise each path maps to its
    // lines as "number:hits".
    return (result.projectData?.classes?.mapValues { (_, data) -> data.getLines().map { "${it!!.lineNumber}:${it.hits}" } } ?: "failed") to warnings.size
  }

  @Test
  fun `the Coverage executor runs a utPLSQL configuration and loads the report written where it said`() {
    val otherProfile = object : RunProfile {
      override fun getState(environment: ExecutionEnvironment) = null
    }
    // Neither the Run executor nor a profile that is not a utPLSQL configuration is expected to
    // get a runner.
    assertEquals(listOf(null, null), listOf(ProgramRunner.getRunner("Run", configuration), ProgramRunner.getRunner("Coverage", otherProfile)))
    val (process, bundle) = run()
    // The process writes to the coverage file path: for the configuration "tests", a file named
    // "tests." plus the runner's data file extension in the temp folder.
    assertEquals(CoverageEnabledConfiguration.getOrCreate(configuration).getCoverageFilePath(), process.coveragePath)
    // One run gives a bundle of one suite whose data covers both source files.
    assertEquals(setOf(BODY, ROUTINE), bundle.suites.single().getLoadingResult().projectData!!.classes.keys)
  }

  @Test
  fun `entries become line hits of the objects' source files, and failures give no data`() {
    // Loading for "hr" is expected to give these hits and one warning.
    assertEquals(mapOf(BODY to listOf("2:1", "3:3", "4:0", "6:2"), ROUTINE to listOf("2:5", "3:0")) to 1, load(report))
    // Without a data source id, or with an unknown one, no file and three warnings are expected; a
    // suite of another class and truncated JSON are expected to fail without warnings.
    assertEquals(listOf(mapOf<String, Any>() to 3, mapOf<String, Any>() to 3, "failed" to 0, "failed" to 0),
                 listOf(load(report, suite(null)), load(report, suite("unknown")), load(report, otherSuite), load("{\"source_files\": [")))
  }

  @Test
  fun `only Oracle files of the database source storage get coverage`() {
    // The same storage path with a PostgreSQL dialect, and an Oracle file outside /dbsrc, are the
    // two files expected to be refused.
    val files = listOf(Dbms.ORACLE to ROUTINE, Dbms.POSTGRES to ROUTINE, Dbms.ORACLE to "/tmp/a.sql").map { (dbms, path) -> SqlFile(VirtualFile(path), SqlLanguageDialect(dbms)) }
    assertEquals(listOf(listOf(true, true, setOf(ROUTINE)), listOf(false, false, setOf<String>()), listOf(false, false, setOf<String>())), files.map {
      // For each file this checks three things: whether the filters accept it, whether the editor
      // highlights it, and its qualified names, which for the accepted file is just its path.
      listOf(engine.acceptedByFilters(it, CoverageSuitesBundle()), engine.coverageEditorHighlightingApplicableTo(it), engine.getQualifiedNames(it))
    })
  }

  @Test
  fun `the view shows one data source per suite, its introspected schemas, their routines and bodies`() {
    val bundle = run().second
    val view = engine.createCoverageViewExtension(project, bundle)
    // One suite, so the root is expected to have one data source child.
    val dataSource = view.getChildrenNodes(view.createRootNode()).single()
    val schema = view.getChildrenNodes(dataSource).single()
    val nodes = listOf(dataSource, schema) + view.getChildrenNodes(schema)
    // AUDIT is expected to be absent since only HR is introspected, and the package and object
    // type appear only as their BODY nodes.
    assertEquals(listOf("HR database ROOT", "HR SCHEMA", "RAISE_SALARY ROUTINE", "MONEY_T BODY", "PAYROLL BODY"),
                 nodes.map { (it.value as DbElement).run { "${getName()} $kind" } })
    // Integer percentages of lines with hits: PAYROLL has 3 of 4 (75%) and RAISE_SALARY 1 of 2
    // (50%). The schema and the data source therefore have 4 of 6, which truncates to 66%. MONEY_T
    // has no lines in the report, so it gets null.
    assertEquals(listOf("66% lines covered", "66% lines covered", "50% lines covered", null, "75% lines covered"),
                 nodes.map { view.getPercentage(1, it) })
    // A body node's parent is the schema node, not its package, and it has no children.
    assertEquals(listOf(schema, 0, "Statistics, %"), listOf(nodes[4].parent, view.getChildrenNodes(nodes[4]).size, view.createColumnInfos()[1].name))
    val twoSuites = engine.createCoverageViewExtension(project, CoverageSuitesBundle(bundle.suites[0], otherSuite, suite("hr")))
    // Three suites, one of them otherSuite, are expected to give two data source nodes.
    assertEquals(2, twoSuites.getChildrenNodes(twoSuites.createRootNode()).size)
  }

  @Test
  fun `the roots are the folders of the suites' data sources, once each, in first-seen order`() {
    // Adds a second Oracle data source, "crm", with no schemas, to this test's own project.
    DbPsiFacade.getInstance(project).dataSources.add(DbDataSource("crm", "CRM", Dbms.ORACLE, setOf(), listOf()))
    val bundle = CoverageSuitesBundle(suite("crm"), otherSuite, suite("hr"), suite(null), suite("crm"))
    val roots = engine.getCoverageAnnotator(project).getRoots(project, CoverageDataManager.getInstance(project), bundle)
    // Expected: "crm" first as the first seen, each data source once despite the repeated suite,
    // and nothing for otherSuite or for the suite without a data source id.
    assertEquals(listOf("/dbsrc/crm", "/dbsrc/hr"), roots.map { it.path })
  }
}
