// Stand-in for the host IDE.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;

/** A tree node that shows its value. */
public abstract class AbstractTreeNode<T> {
  private final T value;
  private AbstractTreeNode<?> parent;

  protected AbstractTreeNode(Project project, T value) {
    this.value = value;
  }

  public T getValue() {
    return value;
  }

  public AbstractTreeNode<?> getParent() {
    return parent;
  }

  public void setParent(AbstractTreeNode<?> parent) {
    this.parent = parent;
  }
}
