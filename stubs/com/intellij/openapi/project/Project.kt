// Stand-in for the host IDE.
package com.intellij.openapi.project

/** Holds one instance of each service, made by its (Project) constructor. */
class Project {
  private val services = HashMap<Class<*>, Any>()

  fun <T : Any> getService(serviceClass: Class<T>): T =
    serviceClass.cast(services.getOrPut(serviceClass) { serviceClass.getConstructor(Project::class.java).newInstance(this) })
}
