package com.syribex.merawaqt

/** A parsed content block: heading, ayah, quote or paragraph. */
sealed class Blk {
    /**
     * Sealed, so a `when` over Blk can cover these four cases without else.
     */
    class H(val s: String) : Blk()
    class Ayah(val arabic: String, val meaning: String, val ref: String) : Blk()
    class Quote(val s: String) : Blk()
    class P(val s: String) : Blk()
}
