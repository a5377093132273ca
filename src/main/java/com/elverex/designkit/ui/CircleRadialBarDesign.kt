package com.elverex.designkit.ui

/**
 * Stroke geometry for Design Kit **instrument-style circular readouts**.
 *
 * Call [strokeForShortSide] on size-first geometry — do not line-tune per screen.
 */
object CircleRadialBarDesign {

    /**
     * Canonical instrument stroke width (dp).
     * New code should call [strokeForShortSide].
     */
    const val CanonicalInstrumentStrokeDp: Float = 6.75f

    /** Stroke width as fraction of shortest canvas side. */
    const val StrokeFractionOfShortSide: Float = 0.03515625f

    /**
     * Stroke width for any arc with [shortSide] of layout-backed size, plus optional
     * [weightScale] for focal emphasis.
     */
    fun strokeForShortSide(shortSide: Float, weightScale: Float = 1f): Float {
        // Zero, negative, NaN or infinite sizes throw IllegalArgumentException rather than yield
        // an unusable stroke.
        require(shortSide > 0f && !shortSide.isInfinite() && !shortSide.isNaN())
        // The same finite, positive rule applies to the scale.
        require(weightScale > 0f && !weightScale.isInfinite() && !weightScale.isNaN())
        // A 192-wide short side gives 192 × 0.03515625 = 6.75, the canonical stroke; weightScale 2
        // doubles it.
        return shortSide * StrokeFractionOfShortSide * weightScale
    }
}
