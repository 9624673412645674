// Stand-in for the host IDE.
package com.intellij.pom.references

import com.intellij.openapi.project.Project
import com.intellij.pom.PomTarget
import com.intellij.pom.PomTargetPsiElement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement

/**
 * Ignores target, unlike IntelliJ's, which wraps it.
 */
object PomService {
  fun convertToPsi(project: Project, target: PomTarget): PsiElement = object : PomTargetPsiElement, PsiNamedElement {
    override fun getName(): String? = null

    override val parent: PsiElement? = null
  }
}
