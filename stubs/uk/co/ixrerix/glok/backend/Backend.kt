// Stand-in for the Glok GUI toolkit (headless): the backend, which only names resources here.
package uk.co.ixrerix.glok.backend

/** Resources under [path] on the class path. */
class Resources(val path: String)

object Backend {
    fun resources(path: String) = Resources(path)
}

val backend = Backend
