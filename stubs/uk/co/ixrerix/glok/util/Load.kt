// Stand-in for the Glok GUI toolkit (headless): loading the toolkit's own settings (none are stored headless).
package uk.co.ixrerix.glok.util

import uk.co.ixrerix.glok.application.GlokSettings

@Suppress("UnusedReceiverParameter")
fun GlokSettings.load() {}
