/*
 * Reads Camera2 characteristics to describe every camera and to choose one camera for a scanning
 * session. listCameraInfos builds one descriptive record per camera id through createCameraInfo.
 * selectMultiCamera first gathers candidates with the requested facing: on API 28+ these are the
 * physical lenses behind logical multi-cameras, and otherwise, or when there are none, the
 * matching cameras themselves. It reduces each candidate to a CameraSelectionCharacteristics,
 * filters and possibly sorts the candidates, and pairs the chosen id with a compatibility level.
 * supportsCamera2Api runs that selection again and checks the chosen camera's hardware level
 * against the device configuration, and nothing is cached between calls.
 */
package com.torroren.android.sdk.scan.camera

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES
import android.hardware.camera2.CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE
import android.hardware.camera2.CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP
import android.hardware.camera2.CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES
import android.hardware.camera2.CameraCharacteristics.FLASH_INFO_AVAILABLE
import android.hardware.camera2.CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL
import android.hardware.camera2.CameraCharacteristics.INFO_VERSION
import android.hardware.camera2.CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES
import android.hardware.camera2.CameraCharacteristics.LENS_INFO_AVAILABLE_FILTER_DENSITIES
import android.hardware.camera2.CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS
import android.hardware.camera2.CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION
import android.hardware.camera2.CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE
import android.hardware.camera2.CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE
import android.hardware.camera2.CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES
import android.hardware.camera2.CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM
import android.hardware.camera2.CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
import android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE
import android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA
import android.hardware.camera2.CaptureRequest
import android.os.Build
import com.torroren.android.sdk.integration.AvCompatibility
import com.torroren.android.sdk.integration.configs.AvCameraConfig
import com.torroren.android.sdk.scan.config.CameraApi
import com.torroren.android.sdk.scan.config.DeviceConfigs
import com.torroren.android.sdk.scan.session.avas.AvasCameraInfo
import com.torroren.android.sdk.scan.session.avas.Camera2ApiAvasCameraInfo
import kotlin.math.abs

/** Handles reading and selecting the camera to use. */
object CameraSelection {
    /**
     * List information about all camera's available using the Camera2Api.
     */
    fun listCameraInfos(camera2Manager: CameraManager) : List<AvasCameraInfo> {
        val cameraInformation = mutableListOf<AvasCameraInfo>()
        for (cameraId in camera2Manager.cameraIdList) {
            val cameraCharacteristics = camera2Manager.getCameraCharacteristics(cameraId)
            // Because no builder is passed, the torch flag works out to false and the current AE
            // and AF mode fields are null, so each entry describes capabilities only.
            val info = createCameraInfo(cameraId, cameraCharacteristics, null)
            cameraInformation.add(info)
        }
        return cameraInformation
    }

    /**
     * The arguments are positional, so their order must match the record's constructor. The torch
     * state and the current AE and AF modes come from the builder when one is given. The
     * multi-camera flag and INFO_VERSION are null below API 28. A missing compensation step
     * becomes the text "null" through toString. The focus flag is true whenever any minimum focus
     * distance is reported, including 0.
     */
    fun createCameraInfo(selectedCameraId: String, cameraCharacteristics: CameraCharacteristics, builder: CaptureRequest.Builder?) =
        Camera2ApiAvasCameraInfo(
            selectedCameraId,
            cameraCharacteristics.get(CameraCharacteristics.LENS_FACING),
            hasFlash(cameraCharacteristics),
            builder?.get(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_TORCH,
            cameraCharacteristics.get(SCALER_STREAM_CONFIGURATION_MAP)?.outputFormats,
            cameraCharacteristics.get(SCALER_STREAM_CONFIGURATION_MAP)?.getOutputSizes(ImageFormat.YUV_420_888),
            cameraCharacteristics.get(CONTROL_AE_AVAILABLE_MODES),
            builder?.get(CaptureRequest.CONTROL_AE_MODE),
            cameraCharacteristics.get(CONTROL_AF_AVAILABLE_MODES),
            builder?.get(CaptureRequest.CONTROL_AF_MODE),
            cameraCharacteristics.get(CONTROL_AE_COMPENSATION_RANGE),
            cameraCharacteristics.get(CONTROL_AE_COMPENSATION_STEP).toString(),
            cameraCharacteristics.get(SENSOR_INFO_EXPOSURE_TIME_RANGE),
            cameraCharacteristics.get(LENS_INFO_MINIMUM_FOCUS_DISTANCE),
            cameraCharacteristics.get(LENS_INFO_HYPERFOCAL_DISTANCE),
            cameraCharacteristics.get(LENS_INFO_MINIMUM_FOCUS_DISTANCE) != null,
            cameraCharacteristics.get(LENS_INFO_AVAILABLE_APERTURES),
            cameraCharacteristics.get(LENS_INFO_AVAILABLE_FILTER_DENSITIES),
            cameraCharacteristics.get(LENS_INFO_AVAILABLE_FOCAL_LENGTHS),
            cameraCharacteristics.get(LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { cameraCharacteristics.get(REQUEST_AVAILABLE_CAPABILITIES)?.contains(REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA) } else null,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { cameraCharacteristics.get(INFO_VERSION) } else null,
            cameraCharacteristics.get(SCALER_AVAILABLE_MAX_DIGITAL_ZOOM),
            cameraCharacteristics.get(SENSOR_INFO_ACTIVE_ARRAY_SIZE),
            cameraCharacteristics.get(INFO_SUPPORTED_HARDWARE_LEVEL),
        )

    /**
     * Selects the camera for a session and calculates its compatibility level.
     */
    fun selectMultiCamera(manager: CameraManager, cameraConfig: AvCameraConfig): MultiCamera {
        // Any facing other than FRONT is treated as back-facing.
        val cameraFacing = if (cameraConfig.facing() == AvCameraConfig.CameraFacing.FRONT) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK
        // Each physical lens gets its own characteristics lookup and keeps the id of the logical
        // camera it came from. A lens listed under two logical cameras therefore appears twice,
        // once for each logical camera.
        var physicalCameraInfo: MutableList<PhysicalCamera> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // find physical camera Ids, which are linked to logical cameras
            manager.cameraIdList.map { (manager.getCameraCharacteristics(it) to it) }
                // only cameras with the correct facing
                .filter { it.first[CameraCharacteristics.LENS_FACING] == cameraFacing }
                // only logical cameras with physical lenses
                .filter { it.first[CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES]!!.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA) }
                // select relevant camera characteristics for comparison of avas the physical ids
                .flatMap { it.first.physicalCameraIds.map { pc -> PhysicalCamera(
                    physicalCameraId = pc,
                    logicalCameraId = it.second,
                    cameraSelectionCharacteristics = createSelectionCharacteristics(manager.getCameraCharacteristics(pc))
                ) } }

        } else {
            // Below API 28 the list starts empty, so the fallback below always runs there.
            listOf()
        }.toMutableList()

        // add also non-physical camera
        if (physicalCameraInfo.isEmpty()) {
            // Every camera with the matching facing becomes a candidate with a null physical id,
            // in cameraIdList order.
            manager.cameraIdList.mapNotNull { cameraId ->
                val characteristics = manager.getCameraCharacteristics(cameraId)
                val lensFacing = characteristics[CameraCharacteristics.LENS_FACING]
                if (lensFacing == cameraFacing) {
                    val ch = manager.getCameraCharacteristics(cameraId)
                    PhysicalCamera(
                        physicalCameraId = null,
                        logicalCameraId = cameraId,
                        cameraSelectionCharacteristics = createSelectionCharacteristics(ch)
                    )
                } else {
                    null
                }
            }.let {
                physicalCameraInfo = it.toMutableList()
            }
        }

        // find best camera
        val cameraIds = manager.cameraIdList
        val deviceConfig = DeviceConfigs.deviceConfig.deviceCameraConfig
        // A null anywhere in this config chain counts as false and selects the older logic.
        val selectedCamera = if (deviceConfig?.camera2Api?.useNewCameraSelectionLogic == true) {
            // sortedWith is stable, so the logical-id order survives only among cameras tied on
            // both focus distance and AEC range. Logical ids compare as strings, so "10" sorts
            // before "2". Example: A (10.0, range 4), B (10.0, range 8) and C (5.0) end up in the
            // order A, B, C.
            physicalCameraInfo
                .filter { it.cameraSelectionCharacteristics.afModeSupported }
                .sortedWith(LogicalIdComparator())
                .sortedWith(AecRangeTieBreakComparator(FocusDistanceComparator()))
        } else {
            // Without the new logic, the pick is the first AF-capable candidate in discovery
            // order.
            physicalCameraInfo.filter { it.cameraSelectionCharacteristics.afModeSupported }
        }.firstOrNull()
        // The physical id is used only when it is also listed in cameraIdList. A null physical id
        // is never in that list, so fallback candidates always yield their logical id.
        var cameraId = if (cameraIds.contains(selectedCamera?.physicalCameraId)) {
            selectedCamera?.physicalCameraId
        } else {
            selectedCamera?.logicalCameraId
        }
        var ch = selectedCamera?.cameraSelectionCharacteristics

        // without any camera for the requested facing the device is incompatible
        val flashCameraId = findFlashCameraId(manager, cameraConfig)
        // The INCOMPATIBLE check comes first. FULL needs AF auto, any reported minimum focus
        // distance and a nonzero AEC range; a camera with the range [-2, 2] gives 4 and qualifies
        // if the other two conditions hold. When no camera was selected, ch is null and the level
        // is LIMITED.
        var compatibilityLevel: AvCompatibility.CompatibilityLevel = when {
            flashCameraId.isNullOrBlank() -> AvCompatibility.CompatibilityLevel.INCOMPATIBLE
            ch?.afModeSupported == true
                    && ch.minFocusDistance?.let { true } ?: false
                    && ch.aecModeRange != 0 -> AvCompatibility.CompatibilityLevel.FULL
            else -> AvCompatibility.CompatibilityLevel.LIMITED
        }

        // selectedID can be null while the level is still LIMITED.
        return MultiCamera(
            cameraId,
            compatibilityLevel
        )
    }

    /** Camera matching the facing with a flash, else the first camera matching the facing. */
    fun findFlashCameraId(manager: CameraManager, cameraConfig: AvCameraConfig): String? {
        val cameraFacing = if (cameraConfig.facing() == AvCameraConfig.CameraFacing.FRONT) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK
        var fallback: String? = null
        // A single pass over the cameras returns the first facing match that has a flash.
        // Otherwise it returns the first facing match, and null only when no camera has the
        // requested facing.
        for (cameraId in manager.cameraIdList) {
            val characteristics = manager.getCameraCharacteristics(cameraId)
            val lensFacing = characteristics[CameraCharacteristics.LENS_FACING]
            if (lensFacing == cameraFacing) {
                if (fallback == null) {
                    fallback = cameraId
                }
                if (hasFlash(characteristics)) {
                    return cameraId
                }
            }
        }
        return fallback
    }

    /**
     * A missing FLASH_INFO_AVAILABLE entry counts as having no flash.
     */
    fun hasFlash(cameraCharacteristics: CameraCharacteristics) = cameraCharacteristics[FLASH_INFO_AVAILABLE] == true


    /** ID of the camera selected for a session and its compatibility level. */
    data class MultiCamera(
        val selectedID: String?,
        val compatibilityLevel: AvCompatibility.CompatibilityLevel
    )

    /**
     * Whether the Camera2 API should be used for the camera chosen by selectMultiCamera,
     * based on the device configuration and the camera's hardware level.
     */
    fun supportsCamera2Api(context: Context, cameraConfig: AvCameraConfig): Boolean {
        val camera2ApiManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        /**
         * The selection runs again in full, so its device-config branch applies here too.
         */
        val multiCamera = selectMultiCamera(camera2ApiManager, cameraConfig)
        val cameraId = multiCamera.selectedID
        /**
         * With no selected camera the result is false, even when the config forces API 2.
         */
        if (cameraId != null) {
            val cameraCharacteristics = camera2ApiManager.getCameraCharacteristics(cameraId)
            // The Camera2 API is used only for hardware levels outside this list, for example FULL
            // or LEVEL_3, unless API 2 is forced.
            val supportedOldVersion = intArrayOf(
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
            // EXTERNAL is added only on API 28+, so an external camera can pass below that level.
            val supportedNewVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                supportedOldVersion + CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL
            } else {
                supportedOldVersion
            }
            val hardwareLevel = cameraCharacteristics[CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL]!!
            val config = DeviceConfigs.deviceConfig.deviceCameraConfig
            // A forced API_2 always returns true. Otherwise all three must hold: the level is
            // outside the list, no camera1Api config exists, and the device runs API 26+. For
            // example, FULL on API 29 with no camera1Api config gives true, while LIMITED gives
            // false.
            return config?.forcedCameraApi == CameraApi.API_2 || (!supportedNewVersion.contains(hardwareLevel) && (config?.camera1Api == null) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)

        }
        return false
    }


    /**
     * These are the only values used to rank candidates and to decide between FULL and LIMITED.
     */
    data class CameraSelectionCharacteristics(
        val afModeSupported: Boolean,
        val aecModeRange: Int,
        val minFocusDistance: Float?
    )



    private fun createSelectionCharacteristics(characteristics: CameraCharacteristics): CameraSelectionCharacteristics {
        /**
         * Only CONTROL_AF_MODE_AUTO counts, and a missing modes list gives false.
         */
        val afModeSupported: Boolean = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)?.contains(
            CameraMetadata.CONTROL_AF_MODE_AUTO) ?: false
        /**
         * The range is summed in compensation steps, so [-12, 12] gives 24. A missing range, or
         * [0, 0], gives 0, which rules out FULL.
         */
        val aecRange = characteristics[CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE]?.let {
            abs(it.lower) + abs(it.upper)
        } ?: 0
        /**
         * Camera2 reports this value in diopters, with 0 meaning fixed focus. It stays null when
         * the key is absent.
         */
        val minFocusDistanceInDiopter = characteristics[CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE]

        return CameraSelectionCharacteristics(
            afModeSupported = afModeSupported,
            aecModeRange = aecRange,
            minFocusDistance = minFocusDistanceInDiopter
        )
    }
}
