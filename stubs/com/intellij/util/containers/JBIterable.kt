// Stand-in for the host IDE.
package com.intellij.util.containers

/**
 * Eager list copies, unlike IntelliJ's lazy JBIterable.
 */
class JBIterable<out E>(private val items: Iterable<E>) : Iterable<E> {
  override fun iterator() = items.iterator()

  fun first(): E? = items.firstOrNull()

  fun <T> filter(type: Class<T>) = JBIterable(items.filterIsInstance(type))

  /** The non-null results of [function]. */
  fun <T : Any> filterMap(function: (E) -> T?) = JBIterable(items.mapNotNull(function))

  fun <T> flatten(function: (E) -> Iterable<T>) = JBIterable(items.flatMap(function))

  fun append(other: Iterable<@UnsafeVariance E>) = JBIterable(items + other)

  companion object {
    fun <E> empty() = JBIterable(listOf<E>())
  }
}
