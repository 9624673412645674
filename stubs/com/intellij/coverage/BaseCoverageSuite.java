// Stand-in for the host IDE.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.project.Project;
import java.io.File;
import java.util.logging.Logger;

public abstract class BaseCoverageSuite implements CoverageSuite {
  private Project project;
  private CoverageRunner runner;
  private CoverageFileProvider fileProvider;
  private RunConfigurationBase<?> configuration;
  private CoverageLoadingResult loadingResult;

  protected BaseCoverageSuite() {
  }

  /**
   * Drops name and timestamp, which the IDE's BaseCoverageSuite keeps for the presentable name and
   * the last coverage time.
   */
  protected BaseCoverageSuite(String name, Project project, CoverageRunner runner, CoverageFileProvider fileProvider, long timestamp) {
    this.project = project;
    this.runner = runner;
    this.fileProvider = fileProvider;
  }

  public Project getProject() {
    return project;
  }

  public RunConfigurationBase<?> getConfiguration() {
    return configuration;
  }

  public void setConfiguration(RunConfigurationBase<?> configuration) {
    this.configuration = configuration;
  }

  /** Read once; the runner's warnings go to the log. */
  @Override
  public CoverageLoadingResult getLoadingResult() {
    if (loadingResult == null) {
      File file = new File(fileProvider.getCoverageDataFilePath());
      loadingResult = runner.loadCoverageData(file, this, Logger.getLogger(getClass().getName())::warning);
    }
    return loadingResult;
  }
}
