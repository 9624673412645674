/*
 * Adds utPLSQL code coverage for Oracle database sources to the IDE coverage framework. It only
 * accepts Oracle SQL files that are stored as database source files, and it keys each one by its
 * virtual file path. The coverage view is a tree: a synthetic root, then one node per suite's data
 * source, then introspected children, with routines and object or package bodies under each
 * schema. Each node's percentage comes from the project's UtPlSqlCoverageAnnotator, which is asked
 * for file coverage first and directory coverage second. Suites are built only through the
 * createCoverageSuite overload that takes a configuration.
 */
package com.intellij.database.dialects.oracle.ex.coverage

import com.intellij.coverage.CoverageEngine
import com.intellij.coverage.CoverageFileProvider
import com.intellij.coverage.CoverageRunner
import com.intellij.coverage.CoverageSuite
import com.intellij.coverage.CoverageSuitesBundle
import com.intellij.coverage.view.CoverageListNode
import com.intellij.coverage.view.CoverageListRootNode
import com.intellij.coverage.view.CoverageViewExtension
import com.intellij.coverage.view.ElementColumnInfo
import com.intellij.coverage.view.PercentageCoverageColumnInfo
import com.intellij.database.DatabaseBundle
import com.intellij.database.dataSource.DataSourceSchemaMapping.isIntrospected
import com.intellij.database.dataSource.srcStorage.DbSrcUtils.findDbSrcDir
import com.intellij.database.dataSource.srcStorage.DbSrcUtils.findDbSrcFile
import com.intellij.database.dataSource.srcStorage.DbSrcUtils.isDbSrcFile
import com.intellij.database.dialects.oracle.testing.utplsql.UtPlSqlRunConfiguration
import com.intellij.database.model.ObjectKind
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.util.DbImplUtil
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.PomTarget
import com.intellij.pom.PomTargetPsiElement
import com.intellij.pom.references.PomService
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNamedElement
import com.intellij.sql.psi.SqlFile
import com.intellij.util.containers.JBIterable
import com.intellij.util.ui.ColumnInfo
import java.io.File

class UtPlSqlCoverageEngine : CoverageEngine() {
  /**
   * All three checks must pass: the file is a SqlFile, its dialect is Oracle, and its virtual file
   * is a database source file. getQualifiedNames, acceptedByFilters and editor highlighting all
   * share this gate.
   */
  private fun isOracleSrcFile(sourceFile: PsiFile): Boolean {
    return (sourceFile is SqlFile &&
            sourceFile.sqlLanguage.dbms.isOracle &&
            isDbSrcFile(sourceFile.virtualFile))
  }

  override fun coverageProjectViewStatisticsApplicableTo(fileOrDir: VirtualFile): Boolean {
    return isDbSrcFile(fileOrDir)
  }

  /**
   * The file's virtual path is its only qualified name, so coverage data must be keyed by that
   * same path. A file that fails the Oracle source check gets no names.
   */
  override fun getQualifiedNames(sourceFile: PsiFile): Set<String> {
    if (!isOracleSrcFile(sourceFile)) return emptySet()

    return setOf(sourceFile.virtualFile.path)
  }

  override fun createCoverageViewExtension(project: Project, suiteBundle: CoverageSuitesBundle?): CoverageViewExtension {
    // The annotator is a project service, fetched once here and captured by every method of the
    // anonymous extension below.
    val annotator = getCoverageAnnotator(project)

    return object : CoverageViewExtension(project, suiteBundle) {
      override fun createColumnInfos(): Array<ColumnInfo<*, *>> {
        return arrayOf(
          ElementColumnInfo(),
          PercentageCoverageColumnInfo(
            1,
            DatabaseBundle.message("coverage.view.column.name.statistics"),
            mySuitesBundle)
        )
      }

      private fun dir(n: AbstractTreeNode<*>): PsiDirectory? {
        // The cast requires the node's value to be a DbElement. Any other value throws
        // ClassCastException.
        val value = n.value as DbElement
        return findDbSrcDir(value)?.let { PsiManager.getInstance(project).findDirectory(it) }
      }

      private fun file(n: AbstractTreeNode<*>): PsiFile? {
        val value = n.value as DbElement
        return findDbSrcFile(value, false)?.let { PsiManager.getInstance(project).findFile(it) }
      }

      // File coverage comes first. If the node has no source file, or the annotator has no string
      // for it, the directory string is used instead. The result is null when neither exists.
      override fun getPercentage(columnIdx: Int, node: AbstractTreeNode<*>): String? {
        val file = file(node)
        if (file != null) {
          val fileCoverage = annotator.getFileCoverageInformationString(file, mySuitesBundle, myCoverageDataManager)
          if (fileCoverage != null) return fileCoverage
        }

        val dir = dir(node)
        return dir?.let { annotator.getDirCoverageInformationString(it, mySuitesBundle, myCoverageDataManager) }
      }

      override fun getParentElement(element: PsiElement): PsiElement? {
        return element.parent
      }

      override fun createRootNode(): AbstractTreeNode<*> {
        // This target exists only so the root can wrap a PsiNamedElement. The converted value is a
        // PomTargetPsiElement, and getChildrenNodes relies on that type to build the top nodes.
        val pomTarget = object : PomTarget {
          override fun isValid() = true
        }
        return CoverageListRootNode(myProject, PomService.convertToPsi(myProject, pomTarget) as PsiNamedElement, mySuitesBundle)
      }

      override fun getVirtualFile(item: Any?): VirtualFile? {
        if (item is DbElement) {
          return findDbSrcFile(item, false)
        }
        return null
      }

      override fun getChildrenNodes(node: AbstractTreeNode<*>): List<AbstractTreeNode<*>> {
        // The tree has these levels: the root, data-source nodes made by createTopNodes, the
        // children of ObjectKind.ROOT elements, and the schema contents. Every other kind is a
        // leaf.
        val result = when (val e = node.getValue()) {
          is PomTargetPsiElement -> {
            createTopNodes()
          }
          is DbElement -> {
            val kind = e.kind
            val elements = if (kind == ObjectKind.ROOT) {
              val scope = DbImplUtil.getIntrospectionScope(e.dataSource)
              // Children outside the data source's introspection scope are dropped. Schemas that
              // were never introspected therefore do not appear.
              e.getDasChildren(null).filter { isIntrospected(scope, it) }
            }
            else if (kind == ObjectKind.SCHEMA) {
              // Routines are kept only when they are DbElements. For object types and packages,
              // only their BODY children are added, not the types or packages themselves.
              e.getDasChildren(ObjectKind.ROUTINE)
                .filter(DbElement::class.java)
                .append(e.getDasChildren(ObjectKind.OBJECT_TYPE).flatten { it.getDasChildren(ObjectKind.BODY) })
                .append(e.getDasChildren(ObjectKind.PACKAGE).flatten { it.getDasChildren(ObjectKind.BODY) })
            }
            else {
              JBIterable.empty()
            }
            elements.map { this.createNode(it) }.toList()
          }
          else -> {
            emptyList()
          }
        }
        // Each child gets this node as its parent, since the tree depends on that link.
        for (n in result) n.parent = node
        return result
      }

      private fun createNode(element: DbElement): CoverageListNode {
        return object : CoverageListNode(myProject, element, mySuitesBundle) {
          /**
           * Navigation is handed to the wrapped database element, not to a source file.
           */
          override fun canNavigate(): Boolean {
            return (getValue() as DbElement).canNavigate()
          }

          override fun navigate(requestFocus: Boolean) {
            (getValue() as DbElement).navigate(requestFocus)
          }
        }
      }

      private fun createSuiteNode(suite: CoverageSuite): AbstractTreeNode<*>? {
        if (suite !is UtPlSqlCoverageSuite) return null
        // A suite is skipped if it is not a UtPlSqlCoverageSuite, or if findDataSource returns
        // null for it. The id comes from a safe-call chain, so a missing configuration or state
        // passes null to the lookup.
        val source = DbPsiFacade.getInstance(myProject).findDataSource(suite.getConfiguration()?.state?.dataSourceId) ?: return null
        return createNode(source)
      }

      private fun createTopNodes(): List<AbstractTreeNode<*>> {
        // The suites are mapped inside a read action because createSuiteNode queries DbPsiFacade.
        return ReadAction.compute<List<AbstractTreeNode<*>>, RuntimeException> {
          mySuitesBundle.getSuites().mapNotNull { s -> createSuiteNode(s) }
        }
      }
    }
  }

  /**
   * This engine has no compiled output files.
   */
  override fun getCorrespondingOutputFiles(srcFile: PsiFile, module: Module?, suite: CoverageSuitesBundle): Set<File> {
    return emptySet()
  }

  override fun acceptedByFilters(psiFile: PsiFile, suite: CoverageSuitesBundle): Boolean {
    return isOracleSrcFile(psiFile)
  }

  override fun isInLibrarySource(project: Project?, file: VirtualFile?): Boolean {
    // Database source files never count as library sources. All other files follow the superclass
    // rule.
    return !isDbSrcFile(file) && super.isInLibrarySource(project, file)
  }

  override fun coverageEditorHighlightingApplicableTo(psiFile: PsiFile): Boolean {
    return isOracleSrcFile(psiFile)
  }

  override fun createCoverageEnabledConfiguration(conf: RunConfigurationBase<*>): CoverageEnabledConfiguration {
    // The cast throws for any other configuration type, while isApplicableTo admits only
    // UtPlSqlRunConfiguration.
    return UtPlSqlCoverageEnabledConfiguration(conf as UtPlSqlRunConfiguration)
  }

  override fun getCoverageAnnotator(project: Project): UtPlSqlCoverageAnnotator {
    return project.getService(UtPlSqlCoverageAnnotator::class.java)
  }

  override fun isApplicableTo(conf: RunConfigurationBase<*>): Boolean {
    return conf is UtPlSqlRunConfiguration
  }

  /**
   * The runner is ignored and a no-argument suite is returned.
   */
  override fun createEmptyCoverageSuite(coverageRunner: CoverageRunner): CoverageSuite {
    return UtPlSqlCoverageSuite()
  }

  override fun getPresentableText(): String {
    return DatabaseBundle.message("action.utplsql.coverage.text")
  }

  /**
   * Without a configuration, no suite is made.
   */
  override fun createCoverageSuite(name: String, project: Project, runner: CoverageRunner, fileProvider: CoverageFileProvider, timestamp: Long): CoverageSuite? {
    return null
  }

  /**
   * The configuration is not passed to the suite. Only the name, project, runner, file provider
   * and timestamp are.
   */
  override fun createCoverageSuite(name: String, project: Project, runner: CoverageRunner, fileProvider: CoverageFileProvider, timestamp: Long, config: CoverageEnabledConfiguration): CoverageSuite? {
    return UtPlSqlCoverageSuite(name, project, runner, fileProvider, timestamp)
  }
}
