// Stand-in for the Feather scripting language: a place in a script (row and column are 1-based).
package uk.co.ixrerix.feather.core

class FeatherPosition(val script: FeatherScript, val row: Int, val column: Int) {
    override fun toString() = "${script.name}:$row:$column"
}
