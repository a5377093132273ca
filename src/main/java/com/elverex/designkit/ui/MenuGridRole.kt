package com.elverex.designkit.ui

internal enum class MenuGridRole {
    LOGBOOK,
    SETTINGS,
    MAP_CONTROLS,
    COMPONENT_GALLERY
}
