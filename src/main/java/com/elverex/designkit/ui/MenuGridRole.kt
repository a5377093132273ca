/*
 * Names the menu contexts for which a grid layout can be requested.
 */
package com.elverex.designkit.ui

enum class MenuGridRole {
    LOGBOOK,
    SETTINGS,
    MAP_CONTROLS,
    COMPONENT_GALLERY
}
