/*
 * Builds each ring icon once, when RingIconsOutline is first used, from one shared builder that
 * draws a single filled shape on a 24 by 24 viewport. The vector name given to the builder is what
 * other code matches on: ringIconAccent compares names to pick an accent, and circleIconVariant
 * looks glyphs up by name in RING_ICON_OUTLINE_BY_NAME. A member's string must therefore stay
 * equal to its property name and unique across the set; changing one silently breaks those
 * lookups.
 */
package com.elverex.designkit.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/** The ring icon set; its members are the outline glyphs. */
typealias RingIcons = RingIconsOutline

/**
 * Placeholder art: every glyph is one solid shape on a 24 grid (square, diamond, triangle or disc, picked by its
 * name so that neighbouring glyphs differ), named after its member.
 */
private fun outlineGlyph(name: String): ImageVector =
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        .path(fill = SolidColor(Color.Black)) {
            // floorMod keeps the result in 0..3 even when hashCode is negative, where the %
            // operator would give a negative value and every such name would fall to the disc
            // branch.
            when (Math.floorMod(name.hashCode(), 4)) {
                // Square with corners at 5 and 19 on both axes, leaving a 5-unit margin inside the
                // 24-unit viewport.
                0 -> { moveTo(5f, 5f); lineTo(19f, 5f); lineTo(19f, 19f); lineTo(5f, 19f) }
                // Diamond touching the viewport 3 units in from each edge, centred on (12, 12).
                1 -> { moveTo(12f, 3f); lineTo(21f, 12f); lineTo(12f, 21f); lineTo(3f, 12f) }
                // Triangle with its apex at the top centre and its base 19 units down.
                2 -> { moveTo(12f, 4f); lineTo(20f, 19f); lineTo(4f, 19f) }
                else -> { moveTo(4f, 12f); arcTo(8f, 8f, 0f, true, true, 20f, 12f); arcTo(8f, 8f, 0f, true, true, 4f, 12f) }
            }
            // Closes whichever outline the branch drew; the disc branch's two half-circle arcs of
            // radius 8 already end at their start point (4, 12).
            close()
        }
        .build()

/** Outline glyphs; each vector is named after its member (see [RING_ICON_OUTLINE_BY_NAME]). */
object RingIconsOutline {
    // Only four shapes exist, so several glyphs in this set look the same; they are told apart by
    // name, not by drawing.
    val arrow = outlineGlyph("arrow")
    val cloud = outlineGlyph("cloud")
    val plane = outlineGlyph("plane")
    val gps = outlineGlyph("gps")
    val map = outlineGlyph("map")
    val mountain = outlineGlyph("mountain")
    val sun = outlineGlyph("sun")
    val book = outlineGlyph("book")
    val wrench = outlineGlyph("wrench")
    val sliders = outlineGlyph("sliders")
    val ruler = outlineGlyph("ruler")
    val gear = outlineGlyph("gear")
    val chute = outlineGlyph("chute")
    val activity = outlineGlyph("activity")
    val eye = outlineGlyph("eye")
    val eyeOff = outlineGlyph("eyeOff")
    val speaker = outlineGlyph("speaker")
    val wifi = outlineGlyph("wifi")
    val refresh = outlineGlyph("refresh")
    val check = outlineGlyph("check")
    // ringIconAccent gives this vector's name the WARNING accent.
    val warning = outlineGlyph("warning")
    // ringIconAccent gives this vector's name the DANGER accent.
    val trash = outlineGlyph("trash")
    val target = outlineGlyph("target")
    val gauge = outlineGlyph("gauge")
    val bell = outlineGlyph("bell")
    val link = outlineGlyph("link")
    val vibrate = outlineGlyph("vibrate")
    val download = outlineGlyph("download")
    val layers = outlineGlyph("layers")
    val cube = outlineGlyph("cube")
    val palette = outlineGlyph("palette")
    val plus = outlineGlyph("plus")
    val minus = outlineGlyph("minus")
    val chart = outlineGlyph("chart")
    val groundTrack = outlineGlyph("groundTrack")
    val spatialPath = outlineGlyph("spatialPath")
    val sinkRate = outlineGlyph("sinkRate")
    val gpsPoints = outlineGlyph("gpsPoints")
    val gpsBreak = outlineGlyph("gpsBreak")
    val touchdownRun = outlineGlyph("touchdownRun")
    val touchdownSink = outlineGlyph("touchdownSink")
    val yaw = outlineGlyph("yaw")
    val pitch = outlineGlyph("pitch")
    val roll = outlineGlyph("roll")
    val rotationRate = outlineGlyph("rotationRate")
    val clock = outlineGlyph("clock")
    val wind = outlineGlyph("wind")
    val flag = outlineGlyph("flag")
    val moon = outlineGlyph("moon")
    val calendar = outlineGlyph("calendar")
    val star = outlineGlyph("star")
    val cloudSun = outlineGlyph("cloudSun")
    val cloudSunSun = outlineGlyph("cloudSunSun")
    val cloudSunCloud = outlineGlyph("cloudSunCloud")
    val rainCloud = outlineGlyph("rainCloud")
    val rainDrops = outlineGlyph("rainDrops")
    val stormCloud = outlineGlyph("stormCloud")
    val stormBolt = outlineGlyph("stormBolt")
    val rain = outlineGlyph("rain")
    val snow = outlineGlyph("snow")
    val storm = outlineGlyph("storm")
    val fog = outlineGlyph("fog")
    val thermometer = outlineGlyph("thermometer")
    val chevronLeft = outlineGlyph("chevronLeft")
    val freefly = outlineGlyph("freefly")
    val headDown = outlineGlyph("headDown")
    val bellyArch = outlineGlyph("bellyArch")
    val pencil = outlineGlyph("pencil")
    val zigzag = outlineGlyph("zigzag")
    val cross = outlineGlyph("cross")
    val chevronRight = outlineGlyph("chevronRight")
    val chevronUp = outlineGlyph("chevronUp")
    val chevronDown = outlineGlyph("chevronDown")
    val home = outlineGlyph("home")
    val lock = outlineGlyph("lock")
    val record = outlineGlyph("record")
    val stop = outlineGlyph("stop")
    val grid = outlineGlyph("grid")
    val watch = outlineGlyph("watch")
    val phone = outlineGlyph("phone")
    val play = outlineGlyph("play")
    val pause = outlineGlyph("pause")
}
