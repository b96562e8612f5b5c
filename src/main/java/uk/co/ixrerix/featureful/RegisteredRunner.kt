/*
 * Holds a runner prefix, its description and the action that Registry.invokeRunnerPrefix calls.
 */
package uk.co.ixrerix.featureful

import uk.co.ixrerix.feather.runtime.Function

class RegisteredRunner(
    val prefix: String,
    val description: String,
    val action: Function<Boolean, String, Void, Void, Void, Void, Void, Void, Void, Void>
)
