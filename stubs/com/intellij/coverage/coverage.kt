// Stand-in for the host IDE.
package com.intellij.coverage

import com.intellij.coverage.view.CoverageViewExtension
import com.intellij.execution.ProcessHandler
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration
import com.intellij.openapi.components.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.rt.coverage.data.ProjectData
import java.io.File

abstract class CoverageEngine {
  abstract fun isApplicableTo(conf: RunConfigurationBase<*>): Boolean
  abstract fun createCoverageEnabledConfiguration(conf: RunConfigurationBase<*>): CoverageEnabledConfiguration
  abstract fun createCoverageSuite(name: String, project: Project, runner: CoverageRunner, fileProvider: CoverageFileProvider, timestamp: Long): CoverageSuite?
  abstract fun createCoverageSuite(name: String, project: Project, runner: CoverageRunner, fileProvider: CoverageFileProvider, timestamp: Long, config: CoverageEnabledConfiguration): CoverageSuite?
  abstract fun createEmptyCoverageSuite(coverageRunner: CoverageRunner): CoverageSuite
  abstract fun getCoverageAnnotator(project: Project): SimpleCoverageAnnotator
  abstract fun getQualifiedNames(sourceFile: PsiFile): Set<String>
  abstract fun coverageEditorHighlightingApplicableTo(psiFile: PsiFile): Boolean
  abstract fun acceptedByFilters(psiFile: PsiFile, suite: CoverageSuitesBundle): Boolean
  abstract fun coverageProjectViewStatisticsApplicableTo(fileOrDir: VirtualFile): Boolean
  abstract fun getCorrespondingOutputFiles(srcFile: PsiFile, module: Module?, suite: CoverageSuitesBundle): Set<File>
  abstract fun createCoverageViewExtension(project: Project, suiteBundle: CoverageSuitesBundle?): CoverageViewExtension
  abstract fun getPresentableText(): String

  /** This host's projects have no libraries. */
  open fun isInLibrarySource(project: Project?, file: VirtualFile?) = false

  companion object {
    val EP_NAME = ExtensionPointName<CoverageEngine>("coverageEngine")
  }
}

abstract class CoverageRunner {
  abstract fun getId(): String
  abstract fun getPresentableName(): String
  abstract fun getDataFileExtension(): String
  abstract fun acceptsCoverageEngine(engine: CoverageEngine): Boolean
  abstract fun loadCoverageData(sessionDataFile: File, baseCoverageSuite: CoverageSuite?, reporter: CoverageLoadErrorReporter): CoverageLoadingResult

  companion object {
    private val EP_NAME = ExtensionPointName<CoverageRunner>("coverageRunner")

    fun <T : CoverageRunner> getInstance(type: Class<T>): T = EP_NAME.findExtensionOrFail(type)
  }
}

interface CoverageSuite {
  fun getCoverageEngine(): CoverageEngine

  /** What the suite's runner read from the suite's file. */
  fun getLoadingResult(): CoverageLoadingResult
}

fun interface CoverageFileProvider {
  fun getCoverageDataFilePath(): String
}

fun interface CoverageLoadErrorReporter {
  fun reportWarning(message: String)
}

sealed class CoverageLoadingResult(val projectData: ProjectData?)

class SuccessCoverageLoadingResult(projectData: ProjectData) : CoverageLoadingResult(projectData)

/** Why no data could be read; [logged] tells that the exception has been logged already. */
class FailedCoverageLoadingResult(val reason: String) : CoverageLoadingResult(null) {
  constructor(exception: Exception, logged: Boolean) : this(exception.toString())
}

class CoverageRunnerData

object CoverageHelper {
  /** When the process ends, its coverage is shown. */
  fun attachToProcess(configuration: RunConfigurationBase<*>, handler: ProcessHandler, runnerSettings: Any?) {
    handler.addTerminationListener { CoverageDataManager.getInstance(configuration.project).coverageGathered(configuration) }
  }
}

class CoverageDataManager(private val project: Project) {
  /** The bundle that the editor and the coverage view show. */
  var currentSuitesBundle: CoverageSuitesBundle? = null

  /** Makes the suite of a run that ended, and shows it. */
  fun coverageGathered(configuration: RunConfigurationBase<*>) {
    val coverage = CoverageEnabledConfiguration.getOrCreate(configuration)
    val engine = CoverageEngine.EP_NAME.extensionList.first(coverage.coverageRunner::acceptsCoverageEngine)
    val suite = engine.createCoverageSuite(configuration.name, project, coverage.coverageRunner,
                                           coverage::getCoverageFilePath, System.currentTimeMillis(), coverage)
    (suite as BaseCoverageSuite).configuration = configuration
    currentSuitesBundle = CoverageSuitesBundle(suite)
  }

  companion object {
    fun getInstance(project: Project) = project.getService(CoverageDataManager::class.java)
  }
}

/** Coverage as the share of lines with hits: of a file, or of a folder under one of [getRoots]. */
abstract class SimpleCoverageAnnotator(private val project: Project) {
  abstract fun getRoots(project: Project, dataManager: CoverageDataManager, suite: CoverageSuitesBundle): Array<VirtualFile>

  /**
   * Computes from the bundle on each call, whereas the IDE's SimpleCoverageAnnotator returns what
   * its annotation pass cached per file.
   */
  fun getFileCoverageInformationString(file: PsiFile, bundle: CoverageSuitesBundle, manager: CoverageDataManager): String? {
    val names = bundle.suites[0].getCoverageEngine().getQualifiedNames(file)
    return linesCovered(bundle) { it in names }
  }

  fun getDirCoverageInformationString(directory: PsiDirectory, bundle: CoverageSuitesBundle, manager: CoverageDataManager): String? {
    val path = directory.virtualFile.path
    if (getRoots(project, manager, bundle).none { isUnder(path, it.path) }) return null
    return linesCovered(bundle) { isUnder(it, path) }
  }

  private fun isUnder(path: String, folder: String) = "$path/".startsWith("$folder/")

  /** Over the lines of the classes that [accepts] takes, with hits summed over the suites. */
  private fun linesCovered(bundle: CoverageSuitesBundle, accepts: (String) -> Boolean): String? {
    val hits = HashMap<Pair<String, Int>, Int>()
    for (data in bundle.suites.mapNotNull { it.getLoadingResult().projectData }) {
      for ((name, classData) in data.classes.filterKeys(accepts)) {
        for (line in classData.getLines().filterNotNull()) hits.merge(name to line.lineNumber, line.hits, Int::plus)
      }
    }
    return if (hits.isEmpty()) null else "${hits.values.count { it > 0 } * 100 / hits.size}% lines covered"
  }
}
