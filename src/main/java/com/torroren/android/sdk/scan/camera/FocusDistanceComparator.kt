/*
 * Orders cameras by larger minimum focus distance first, with cameras missing that value last.
 */
package com.torroren.android.sdk.scan.camera

import kotlin.comparisons.compareValues

class FocusDistanceComparator: Comparator<PhysicalCamera> {
    override fun compare(
        position1: PhysicalCamera,
        position2: PhysicalCamera
    ): Int {
        return compareValues(position2.cameraSelectionCharacteristics.minFocusDistance, position1.cameraSelectionCharacteristics.minFocusDistance)
    }
}
