/*
 * Builds a lookup from glyph name to outline ImageVector for every RingIconsOutline glyph listed
 * below. The map is created lazily on first read, so the listed vectors are only touched then, and
 * later reads reuse the same map. Each key comes from the vector's own name property, not the
 * Kotlin property name, so lookups must use the name given when the vector was built.
 */
package com.elverex.designkit.ui

import androidx.compose.ui.graphics.vector.ImageVector

/** All outline glyphs, keyed by their vector name. */
val RING_ICON_OUTLINE_BY_NAME: Map<String, ImageVector> by lazy {
    // associateBy keeps the last vector for any repeated name, so two glyphs sharing a name leave
    // only one in the map. requireNotNull throws if a vector has no name, and that exception
    // surfaces on the first read of the map instead of a partial map being built.
    listOf(
        RingIconsOutline.arrow, RingIconsOutline.cloud, RingIconsOutline.plane,
        RingIconsOutline.gps, RingIconsOutline.map, RingIconsOutline.mountain,
        RingIconsOutline.sun, RingIconsOutline.book, RingIconsOutline.wrench,
        RingIconsOutline.sliders, RingIconsOutline.ruler, RingIconsOutline.gear,
        RingIconsOutline.chute, RingIconsOutline.activity, RingIconsOutline.eye,
        RingIconsOutline.eyeOff, RingIconsOutline.speaker, RingIconsOutline.wifi,
        RingIconsOutline.refresh, RingIconsOutline.check, RingIconsOutline.warning,
        RingIconsOutline.trash, RingIconsOutline.target, RingIconsOutline.gauge,
        RingIconsOutline.bell,
        RingIconsOutline.link, RingIconsOutline.vibrate, RingIconsOutline.download,
        RingIconsOutline.layers, RingIconsOutline.cube, RingIconsOutline.palette,
        RingIconsOutline.plus, RingIconsOutline.minus,
        RingIconsOutline.chart, RingIconsOutline.groundTrack,
        RingIconsOutline.spatialPath, RingIconsOutline.sinkRate, RingIconsOutline.gpsPoints,
        RingIconsOutline.gpsBreak, RingIconsOutline.touchdownRun,
        RingIconsOutline.touchdownSink, RingIconsOutline.yaw, RingIconsOutline.pitch,
        RingIconsOutline.roll, RingIconsOutline.rotationRate,
        RingIconsOutline.clock, RingIconsOutline.wind, RingIconsOutline.flag,
        RingIconsOutline.moon, RingIconsOutline.calendar, RingIconsOutline.star,
        RingIconsOutline.cloudSun, RingIconsOutline.cloudSunSun,
        RingIconsOutline.cloudSunCloud, RingIconsOutline.rainCloud,
        RingIconsOutline.rainDrops, RingIconsOutline.stormCloud,
        RingIconsOutline.stormBolt, RingIconsOutline.rain, RingIconsOutline.snow,
        RingIconsOutline.storm, RingIconsOutline.fog, RingIconsOutline.thermometer,
        RingIconsOutline.chevronLeft, RingIconsOutline.freefly,
        RingIconsOutline.headDown, RingIconsOutline.bellyArch,
        RingIconsOutline.pencil, RingIconsOutline.zigzag, RingIconsOutline.cross,
        RingIconsOutline.chevronRight, RingIconsOutline.chevronUp,
        RingIconsOutline.chevronDown, RingIconsOutline.home, RingIconsOutline.lock,
        RingIconsOutline.record, RingIconsOutline.stop, RingIconsOutline.grid,
        RingIconsOutline.watch, RingIconsOutline.phone, RingIconsOutline.play,
        RingIconsOutline.pause
    ).associateBy { requireNotNull(it.name) }
}
