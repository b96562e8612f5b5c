@file:JvmName("CopyOrRenameFileDialogKt")

package uk.co.ixrerix.featureful.dialogs

import java.io.File

import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.StringProperty

/**
 * This is re-evaluated on every text change, so it tracks typed paths without parsing them into a
 * File property.
 */
internal fun StringProperty.isDirectory(): ObservableBoolean = BooleanUnaryFunction(this) { File(it).isDirectory }
