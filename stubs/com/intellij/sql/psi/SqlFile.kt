// Stand-in for the host IDE.
package com.intellij.sql.psi

import com.intellij.database.Dbms
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

class SqlFile(virtualFile: VirtualFile, val sqlLanguage: SqlLanguageDialect) : PsiFile(virtualFile)

class SqlLanguageDialect(val dbms: Dbms)
