// Stand-in for the host IDE.
package com.intellij.psi

import com.intellij.database.dataSource.srcStorage.DbSrcUtils
import com.intellij.database.psi.DbPsiFacade
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.sql.psi.SqlFile
import com.intellij.sql.psi.SqlLanguageDialect

interface PsiElement {
  val parent: PsiElement?
}

interface PsiNamedElement : PsiElement {
  fun getName(): String?
}

open class PsiFile(val virtualFile: VirtualFile)

class PsiDirectory(val virtualFile: VirtualFile)

class PsiManager(private val project: Project) {
  /** A stored database source, in its data source's dialect; null for other files. */
  fun findFile(file: VirtualFile): PsiFile? {
    // IntelliJ would give a PsiFile for any existing file here.
    if (!DbSrcUtils.isDbSrcFile(file)) return null
    val dataSourceId = file.path.removePrefix(DbSrcUtils.ROOT + "/").substringBefore('/')
    return DbPsiFacade.getInstance(project).findDataSource(dataSourceId)?.let { SqlFile(file, SqlLanguageDialect(it.dbms)) }
  }

  fun findDirectory(file: VirtualFile) = PsiDirectory(file)

  companion object {
    fun getInstance(project: Project) = project.getService(PsiManager::class.java)
  }
}
