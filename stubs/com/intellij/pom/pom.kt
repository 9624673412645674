// Stand-in for the host IDE.
package com.intellij.pom

import com.intellij.psi.PsiElement

/** Something that a PSI element can stand for. */
interface PomTarget {
  fun isValid(): Boolean
}

interface PomTargetPsiElement : PsiElement
