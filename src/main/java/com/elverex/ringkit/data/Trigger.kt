package com.elverex.ringkit.data

/**
 * What counts as "the data is being seen" and triggers a (re)fetch when stale.
 * VISIBLE = the source is being rendered. PHASE_PREFETCH = proactive warming ahead of use.
 */
enum class Trigger { VISIBLE, PHASE_PREFETCH }
