/*
 * Single-method callback, onSaved, taking no arguments and returning nothing.
 */
package uk.co.ixrerix.featureful

interface SaveListener {
    fun onSaved()
}
