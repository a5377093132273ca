package com.elverex.ringkit.ui

/** Live state of an audio capture: input [levels] (0..1, oldest first), whether it records, and its length so far. */
data class RingAudioCaptureFeedbackSpec(
    val levels: List<Float>,
    val active: Boolean,
    val elapsedMs: Long,
)
