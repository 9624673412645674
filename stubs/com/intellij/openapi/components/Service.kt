// Stand-in for the host IDE.
package com.intellij.openapi.components

import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/** A class that Project.getService makes once per project. */
annotation class Service(vararg val value: Level) {
  enum class Level { PROJECT }
}

/** An instance of each class that the META-INF/plugin.xml files register as extension [name]. */
class ExtensionPointName<T : Any>(private val name: String) {
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T> by lazy {
    javaClass.classLoader.getResources("META-INF/plugin.xml").toList().flatMap { url ->
      val elements = url.openStream().use(DocumentBuilderFactory.newInstance().newDocumentBuilder()::parse).getElementsByTagName(name)
      (0..<elements.length).map { Class.forName((elements.item(it) as Element).getAttribute("implementation")).getDeclaredConstructor().newInstance() as T }
    }
  }

  fun <V : T> findExtensionOrFail(type: Class<V>): V = extensionList.filterIsInstance(type).first()
}
