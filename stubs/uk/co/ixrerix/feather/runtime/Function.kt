// Stand-in for the Feather scripting language: a function value that scripts pass to the program.
package uk.co.ixrerix.feather.runtime

/**
 * R is the result, A1 .. A9 the arguments (Void where unused).
 * A script implements the arity it needs; the others throw.
 */
interface Function<R, A1, A2, A3, A4, A5, A6, A7, A8, A9> {

    operator fun invoke(): R = throw UnsupportedOperationException("invoke() not implemented")

    operator fun invoke(a1: A1): R = throw UnsupportedOperationException("invoke(a1) not implemented")

    operator fun invoke(a1: A1, a2: A2): R = throw UnsupportedOperationException("invoke(a1, a2) not implemented")
}
