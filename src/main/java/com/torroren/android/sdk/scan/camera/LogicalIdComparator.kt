/*
 * Orders cameras by their logical camera id string in ascending order.
 */
package com.torroren.android.sdk.scan.camera

import kotlin.comparisons.compareValues

class LogicalIdComparator: Comparator<PhysicalCamera> {
    override fun compare(
        camera1: PhysicalCamera,
        camera2: PhysicalCamera
    ): Int {
        return compareValues(camera1.logicalCameraId, camera2.logicalCameraId)
    }
}
