package app.extras

public class CopiedExtras(initialExtras: BaseExtras) : BaseExtras() {
    /**
     * The Int argument is ignored; this always starts from the default empty extras.
     */
    constructor(i: Int) : this(ExtrasDefaults.EMPTY)

    // Starts out with a copy of all entries of the given extras.
    init {
        map.putAll(initialExtras.map)
    }
}
