package com.elverex.releasekit

/**
 * Result of starting the platform install or verification handoff.
 */
data class InstallHandoffResult(val started: Boolean, val reason: String? = null)
