// Stand-in for the host IDE: the start, which does the host's part in one coverage run.
package com.intellij.idea

import com.intellij.coverage.CoverageDataManager
import com.intellij.coverage.FailedCoverageLoadingResult
import com.intellij.database.Dbms
import com.intellij.database.dialects.oracle.testing.utplsql.UtPlSqlProcessHandler
import com.intellij.database.dialects.oracle.testing.utplsql.UtPlSqlRunConfiguration
import com.intellij.database.dialects.oracle.testing.utplsql.UtPlSqlRunConfigurationOptions
import com.intellij.database.model.ObjectKind
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbObject
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.psi.DbSourceObject
import com.intellij.execution.ExecutionManager
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import java.io.File

/** A project with the Oracle data source "hr", which introspects its schema HR and not its schema AUDIT. */
fun sampleProject() = Project().also {
  val hr = DbObject("HR", ObjectKind.SCHEMA, listOf(DbSourceObject("RAISE_SALARY", ObjectKind.ROUTINE),
    DbSourceObject("PAYROLL", ObjectKind.PACKAGE, listOf(DbSourceObject("PAYROLL", ObjectKind.BODY))),
    DbSourceObject("MONEY_T", ObjectKind.OBJECT_TYPE, listOf(DbSourceObject("MONEY_T", ObjectKind.BODY)))))
  val audit = DbObject("AUDIT", ObjectKind.SCHEMA, listOf(DbSourceObject("LOG_EVENT", ObjectKind.ROUTINE)))
  DbPsiFacade.getInstance(it).dataSources.add(DbDataSource("hr", "HR database", Dbms.ORACLE, setOf("HR"), listOf(hr, audit)))
}

/** Runs the sample's tests with the "Coverage" executor, the report args[0] as utPLSQL's, and prints what the IDE shows. */
fun main(args: Array<String>) {
  val project = sampleProject()
  val configuration = UtPlSqlRunConfiguration(project, "HR tests", UtPlSqlRunConfigurationOptions("hr"))
  ProgramRunner.getRunner("Coverage", configuration)!!.execute(ExecutionEnvironment(project, configuration))
  val process = ExecutionManager.getInstance(project).descriptors.last().processHandler as UtPlSqlProcessHandler
  File(args[0]).copyTo(File(process.coveragePath!!), overwrite = true)
  process.destroyProcess()

  val dataManager = CoverageDataManager.getInstance(project)
  val bundle = dataManager.currentSuitesBundle!!
  val result = bundle.suites[0].getLoadingResult()
  if (result is FailedCoverageLoadingResult) println("Coverage not loaded: ${result.reason}")
  result.projectData?.classes?.forEach { (path, data) -> println("$path ${data.getLines().joinToString(" ") { "${it!!.lineNumber}:${it.hits}" }}") }
  val engine = bundle.suites[0].getCoverageEngine()
  println("Roots: ${engine.getCoverageAnnotator(project).getRoots(project, dataManager, bundle).joinToString { it.path }}")
  val view = engine.createCoverageViewExtension(project, bundle)
  fun show(node: AbstractTreeNode<*>, indent: String) {
    for (child in view.getChildrenNodes(node)) {
      val element = child.value as DbElement
      println("$indent${element.getName()} ${element.kind}: ${view.getPercentage(1, child)}")
      show(child, "$indent  ")
    }
  }
  show(view.createRootNode(), "")
}
