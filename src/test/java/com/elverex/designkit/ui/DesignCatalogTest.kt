/*
 * Plain JUnit checks of design catalogue lookups, with no Android runtime. They cover which menu
 * grid each surface class and density picks, how the radial bar stroke responds to its inputs and
 * which inputs it rejects, and whether the outline icon map is complete.
 */
package com.elverex.designkit.ui

import androidx.compose.ui.graphics.vector.ImageVector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class DesignCatalogTest {
    @Test
    fun menuGridSpecPicksGridPerSurfaceAndDensity() {
        val role = MenuGridRole.SETTINGS
        // Round surfaces ignore density: every density gets the same RoundTrio instance.
        for (density in CircleMenuDensity.entries) {
            assertSame(MenuGridCatalog.RoundTrio, menuGridSpec(CircleSurfaceClass.ROUND, density, role))
        }
        assertSame(MenuGridCatalog.PhoneRegular, menuGridSpec(CircleSurfaceClass.PHONE_COMPACT, CircleMenuDensity.REGULAR, role))
        assertSame(MenuGridCatalog.PhoneCompact, menuGridSpec(CircleSurfaceClass.PHONE_COMPACT, CircleMenuDensity.COMPACT, role))
        assertSame(MenuGridCatalog.WideRegular, menuGridSpec(CircleSurfaceClass.PHONE_WIDE, CircleMenuDensity.REGULAR, role))
        // The wide compact grid is checked by its fields, not by identity: 6 columns and the phone
        // compact label size.
        val wideCompact = menuGridSpec(CircleSurfaceClass.PHONE_WIDE, CircleMenuDensity.COMPACT, role)
        assertEquals(6, wideCompact.columns)
        assertEquals(MenuGridCatalog.PhoneCompact.labelSize, wideCompact.labelSize)
        assertEquals(4, MenuGridCatalog.WideRegular.columns)
        assertEquals(MenuGridCatalog.PhoneRegular.verticalGap, MenuGridCatalog.WideRegular.verticalGap)
        // copy runs the spec's validation, so a zero content width fraction fails.
        assertThrows(IllegalArgumentException::class.java) { MenuGridCatalog.RoundTrio.copy(contentWidthFraction = 0f) }
    }

    @Test
    fun radialBarStrokeFollowsShortSide() {
        assertEquals(CircleRadialBarDesign.CanonicalInstrumentStrokeDp, CircleRadialBarDesign.strokeForShortSide(192f), 1e-4f)
        // The same short side with weight 2 gives 13.5.
        assertEquals(13.5f, CircleRadialBarDesign.strokeForShortSide(192f, weightScale = 2f), 1e-4f)
        // Zero, negative, NaN and infinity are each rejected both as the short side and as the
        // weight.
        for (bad in listOf(0f, -1f, Float.NaN, Float.POSITIVE_INFINITY)) {
            assertThrows(IllegalArgumentException::class.java) { CircleRadialBarDesign.strokeForShortSide(bad) }
            assertThrows(IllegalArgumentException::class.java) { CircleRadialBarDesign.strokeForShortSide(10f, bad) }
        }
    }

    @Test
    fun outlineCatalogueFindsEveryGlyphByName() {
        // Reflection collects every no-argument method on the object that returns an ImageVector,
        // and invokes each one to get the glyph.
        val glyphs = RingIconsOutline::class.java.declaredMethods
            .filter { it.returnType == ImageVector::class.java && it.parameterCount == 0 }
            .map { it.invoke(RingIconsOutline) as ImageVector }
        // Equal sizes, together with each glyph being found under its own name, mean the map has
        // no missing or extra entries.
        assertEquals(glyphs.size, RING_ICON_OUTLINE_BY_NAME.size)
        for (glyph in glyphs) assertSame(glyph, RING_ICON_OUTLINE_BY_NAME.getValue(glyph.name))
        assertSame(RingIconsOutline.eyeOff, RING_ICON_OUTLINE_BY_NAME["eyeOff"])
    }
}
