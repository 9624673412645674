// Stand-in for the host IDE.
package com.intellij.coverage.view

import com.intellij.coverage.CoverageDataManager
import com.intellij.coverage.CoverageSuitesBundle
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.util.ui.ColumnInfo

/** The coverage tool window's tree and columns for a bundle. */
abstract class CoverageViewExtension(protected val myProject: Project, suitesBundle: CoverageSuitesBundle?) {
  protected val mySuitesBundle = suitesBundle!!
  protected val myCoverageDataManager = CoverageDataManager.getInstance(myProject)

  abstract fun createColumnInfos(): Array<ColumnInfo<*, *>>
  abstract fun getPercentage(columnIdx: Int, node: AbstractTreeNode<*>): String?
  abstract fun getParentElement(element: PsiElement): PsiElement?
  abstract fun createRootNode(): AbstractTreeNode<*>
  abstract fun getVirtualFile(item: Any?): VirtualFile?
  abstract fun getChildrenNodes(node: AbstractTreeNode<*>): List<AbstractTreeNode<*>>
}

open class CoverageListNode(project: Project, element: PsiNamedElement, bundle: CoverageSuitesBundle) : AbstractTreeNode<Any>(project, element) {
  /**
   * Always false here, and navigate does nothing, while the IDE's CoverageListNode navigates to
   * its element when that element can navigate.
   */
  open fun canNavigate() = false

  open fun navigate(requestFocus: Boolean) {}
}

class CoverageListRootNode(project: Project, element: PsiNamedElement, bundle: CoverageSuitesBundle) : CoverageListNode(project, element, bundle)

class ElementColumnInfo : ColumnInfo<Any, String>("Element")

class PercentageCoverageColumnInfo(columnIndex: Int, name: String, bundle: CoverageSuitesBundle) : ColumnInfo<Any, String>(name)
