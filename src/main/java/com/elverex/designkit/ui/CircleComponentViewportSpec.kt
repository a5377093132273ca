package com.elverex.designkit.ui

/**
 * Resolved viewport for an atomic complete-circle component: its rendered side, the rule for
 * scaling its content, and an optional painted boundary edge.
 */
public data class CircleComponentViewportSpec(
    val sideDp: Float,
    val contentScale: CircleContentScale,
    /**
     * Optional edge on which a hairline contour is painted; null paints none.
     */
    val boundaryEdge: CircleViewportBoundaryEdge? = null,
) {
    /**
     * Rejects zero, negative, NaN and infinite sides, so the box size and derived density stay
     * finite and positive.
     */
    init {
        require(sideDp > 0f && !sideDp.isInfinite() && !sideDp.isNaN())
    }
}
