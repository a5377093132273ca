package com.elverex.ringkit.data

/**
 * Identifies a data source.
 * e.g. SourceId("drive_telemetry")
 */
@JvmInline
value class SourceId(val key: String)
