package com.elverex.servicekit

/**
 * Stable identifier of one service a product runs, such as its updater.
 */
@JvmInline
value class ServiceId(val value: String)
