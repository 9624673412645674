// Stand-in for the host IDE.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public abstract class RunConfigurationBase<T> implements RunProfile {
  private final Project project;
  private final String name;
  private final T options;

  protected RunConfigurationBase(Project project, String name, T options) {
    this.project = project;
    this.name = name;
    this.options = options;
  }

  public Project getProject() {
    return project;
  }

  public String getName() {
    return name;
  }

  public T getState() {
    return options;
  }
}
