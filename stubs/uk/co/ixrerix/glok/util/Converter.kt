// Stand-in for the Glok GUI toolkit (headless): converts values both ways for bidirectional binds.
package uk.co.ixrerix.glok.util

interface Converter<A, B> {
    fun forwards(value: A): B
    fun backwards(value: B): A
}
