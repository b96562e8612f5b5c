package uk.co.ixrerix.featureful.gui

import java.io.File
import uk.co.ixrerix.featureful.Context
import uk.co.ixrerix.featureful.Context.Companion.FILE
import uk.co.ixrerix.featureful.Context.Companion.TEXT_FILE
import uk.co.ixrerix.featureful.HelperFunctions.registerMajorMimeTypeContextTypes
import uk.co.ixrerix.featureful.SimpleComponent
import uk.co.ixrerix.featureful.behaviour.Behaviour

class FallbackTextEditor : SimpleComponent() {

    override fun register() {
        registerMajorMimeTypeContextTypes("text", TEXT_FILE, FILE)
        registerContextType(TEXT_FILE)
    }

    override fun createBehaviourForContext(context: Context): Behaviour {
        // Assumes the context's value is a File; any other value throws ClassCastException here.
        return FallbackTextEditorBehaviour(context.value as File)
    }

}
