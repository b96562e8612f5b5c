package uk.co.ixrerix.featureful.property

interface RegexFlavourWithPlayground : RegexFlavour {

    /**
     * Opens a playground for trying out [regex].
     */
    fun openPlayground(regex: RegexProperty, matchWords: BoolProperty?, matchCase: BoolProperty?)

    /**
     * Registers exactly as a plain RegexFlavour does; nothing extra is recorded.
     */
    override fun register() {
        super.register()
    }
}
