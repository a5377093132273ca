package com.elverex.designkit.ui

/**
 * Scale rule for content inside an exact-component viewport.
 */
public sealed interface CircleContentScale {
    /** Keeps atomic content in its own pixel/density frame. */
    public data object FixedAtoms : CircleContentScale
    /**
     * Scales content authored in a canonical side. The caller names that side in [CanonicalFit].
     * Density is derived from this one ratio.
     */
    public data class CanonicalFit(public val canonicalSideDp: Float) : CircleContentScale {
        init {
            // A positive finite canonical side keeps the division in scaleFor finite and non-zero.
            require(canonicalSideDp > 0f && !canonicalSideDp.isInfinite() && !canonicalSideDp.isNaN())
        }
    }

    /** Returns the one content scale that belongs to [renderedSideDp]. */
    public fun scaleFor(renderedSideDp: Float): Float {
        // Checked here too because scaleFor is public and may receive any side.
        require(renderedSideDp > 0f && !renderedSideDp.isInfinite() && !renderedSideDp.isNaN())
        return when (this) {
            // FixedAtoms ignores the rendered side and leaves density unchanged.
            FixedAtoms -> 1f
            is CanonicalFit -> renderedSideDp / canonicalSideDp
        }
    }
}
