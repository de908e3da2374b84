package com.torroren.android.sdk.scan.camera

import kotlin.comparisons.compareValues

/** Breaks ties of the given comparator by the AEC compensation range, in ascending order. */
class AecRangeTieBreakComparator(private val comparator: Comparator<PhysicalCamera>): Comparator<PhysicalCamera> {
    override fun compare(
        camera1: PhysicalCamera,
        camera2: PhysicalCamera
    ): Int {
        // A non-zero result from the wrapped comparator decides alone.
        val result = comparator.compare(camera1,camera2)
        return if (result == 0) {
            // Ascending, so on a tie a range of 12 beats 24. A missing range counts as 0 and sorts
            // first.
            compareValues(camera1.cameraSelectionCharacteristics.aecModeRange, camera2.cameraSelectionCharacteristics.aecModeRange)
        } else {
            return result
        }
    }
}
