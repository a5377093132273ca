package com.elverex.ringkit.data

/** Measured work: [done] of [total] units. */
data class Progress(val done: Int, val total: Int)
