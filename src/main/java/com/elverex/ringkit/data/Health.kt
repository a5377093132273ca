package com.elverex.ringkit.data

/** How trustworthy a source's shown value is: fresh, aging (old or partial), broken (no value, an error) or off. */
enum class Health { FRESH, AGING, BROKEN, OFF }
