/*
 * Holds the fixed menu grid layouts that menuGridSpec chooses between. The wide variants copy the
 * phone variants, so any field they leave unchanged follows the phone variant it came from.
 */
package com.elverex.designkit.ui

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object MenuGridCatalog {
    /**
     * Uses the shared watch ring diameter and leaves contentMaxWidth null, unlike every other
     * entry here.
     */
    val RoundTrio = MenuGridSpec(
        columns = 3,
        diameter = MenuDesign.watchActionRingDiameter,
        horizontalGap = 4.dp,
        verticalGap = 4.dp,
        contentWidthFraction = 0.75f,
        contentMaxWidth = null,
        labelSize = 6.sp
    )

    val PhoneRegular = MenuGridSpec(
        columns = 3,
        diameter = 56.dp,
        horizontalGap = 34.dp,
        verticalGap = 20.dp,
        contentWidthFraction = 0.75f,
        contentMaxWidth = 360.dp
    )

    val PhoneCompact = MenuGridSpec(
        columns = 4,
        diameter = 56.dp,
        horizontalGap = 6.dp,
        verticalGap = 16.dp,
        contentWidthFraction = 0.75f,
        contentMaxWidth = 380.dp,
        labelSize = 8.5.sp
    )

    /**
     * Inherits diameter 56.dp, gaps 34.dp and 20.dp, and the default 9.5.sp label size from
     * PhoneRegular.
     */
    val WideRegular = PhoneRegular.copy(
        columns = 4,
        contentMaxWidth = 560.dp
    )

    val WideCompact = PhoneCompact.copy(
        columns = 6,
        horizontalGap = 24.dp,
        contentMaxWidth = 640.dp
    )
}
