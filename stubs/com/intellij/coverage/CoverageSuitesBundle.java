// Stand-in for the host IDE.
package com.intellij.coverage;

public class CoverageSuitesBundle {
  private final CoverageSuite[] suites;

  public CoverageSuitesBundle(CoverageSuite... suites) {
    this.suites = suites;
  }

  public CoverageSuite[] getSuites() {
    return suites;
  }
}
