package com.torroren.avcore.legacy;

import com.torroren.avcore.dtos.AuthenticationResult;

import java.nio.ByteBuffer;

public class CoreLegacy
{
	// Handles managed by the native library
	private long corePtr;
	/**
	 * Neither handle is touched by the Java code here. Their values belong to the native library.
	 */
	private long delegatePtr;

	public static class InitializationData
	{
		/**
		 * "nullptr" in these notes means Java null on this side.
		 */
		public String settings;     // !< Can be set to nullptr, a jsonEncoded list of settings to overwrite existing settings
		public String deviceData;   // !< Can't be set to nullptr, complete json encoded set of all device dynamic information
		public String userData;     // !< Can't be set to nullptr, complete json encoded set of all relevant user information
		public String appVersion;   // !< Sets the version of the calling application
		public int appType;        // !< Sets the application type: \link TorroRen::Settings Settings.h \endlink
		public double exposureD;    // !< Initial Value Adhoc exposure to be used for this event (1.0-3x)

		public double exposureI;    // !< Initial Value Scheduled exposure to be used for this event
		public String apiKey;       // !< The API Key (JWT)

		public double exposureP;        // !< Initial Value Priority exposure to be used for this event
	}

	public static class Viewport
	{
		public double x;
		public double y;
		public double width;
		public double height;
	}

	public static class CampaignConfiguration
	{
		/**
		 * The constructor is package-private. Outside this package, instances come only from
		 * getCampaignConfiguration.
		 */
		CampaignConfiguration(String resultViewUrl, String campaignUrl)
		{
			this.resultViewUrl = resultViewUrl;
			this.campaignUrl = campaignUrl;
		}

		public String resultViewUrl;
		public String campaignUrl;
	}

	public enum FrameEncoding
	{
		NV21 (1),
		BGR3UC1 (2),
		YUV420sp (5),    //!< YUV420sp and YUV420_888 are not the same!
		/**
		 * Worked size: a 1280×720 frame needs 1280 × 720 × 1.5 = 1,382,400 bytes.
		 */
		YUV420_888 (6);  //!< Device buffer size is Width*Height*1.5. This is the same as "pixelsPerLine", not "pixelsPerLineY"!

		private int intVal;
		private FrameEncoding(int val) { this.intVal = val; }
		public static FrameEncoding fromInteger(int val)
		{
			for (FrameEncoding e : FrameEncoding.values())
				if (e.getIntegerValue() == val)
					return e;

			return null;
		}
		public int getIntegerValue() { return intVal; }
	}

	public enum LocationSource
	{
		GPS (1),
		Network (3),
		Fused (4),
		/**
		 * Undefined is 99, not 0, and code 2 is unassigned, so fromInteger(2) returns null.
		 */
		Undefined (99);

		private int intVal;
		private LocationSource(int val) { this.intVal = val; }
		public static LocationSource fromInteger(int val)
		{
			for (LocationSource e : LocationSource.values())
				if (e.getIntegerValue() == val)
					return e;

			return null;
		}
		public int getIntegerValue() { return intVal; }
	}

	public enum CodeRawType
	{
		Undefined (0),
		QR (1),
		DM (2);

		private int value;

		private CodeRawType(int value) { this.value = value; }
		/**
		 * Unknown codes return null, not Undefined.
		 */
		public static CodeRawType fromInteger(int val)
		{
			for (CodeRawType e : CodeRawType.values())
				if (e.getIntegerValue() == val)
					return e;

			return null;
		}
		public int getIntegerValue() { return value; }
	}

	public static native String getVersion();
	public static native String getBuildInformation();
	public static native String getErrorLog();
	public static native String getThirdPartyLicenses();
	private native void nativeConstructor(InitializationData data, ICoreDelegateLegacy coreDelegate, INetworkDelegateLegacy networkDelegate, ICoreCameraDelegateLegacy cameraDelegate);

	static
	{
		System.loadLibrary("TorroRenSDK");
	}

	public native void finalize();

	/**
	 * All three delegates go to the native side here, before start() is called.
	 */
	public CoreLegacy(InitializationData initializationData, ICoreDelegateLegacy coreDelegate, INetworkDelegateLegacy networkDelegate, ICoreCameraDelegateLegacy cameraDelegate)
	{
		this.nativeConstructor(initializationData, coreDelegate, networkDelegate, cameraDelegate);
	}

	//! Returns the installation ID of the core
	public native String getInstallId();

	/*! A GUID ID (RFC 4122)
		 This ID generated is guaranteed to be unique for each core instance.
		 If the core is restored, this ID will change only if the installation was completed using a cloned device.
		 This ID will be used for logging and multiplexing of parallel core instances. */
	public native String getSessionId();

	//! Returns the session language code
	public native String getSlid();

	public native String getIncidentConfiguration();

	public native byte[] getCodeRawData();

	/*!<
		 This is a thread safe call */
	public native void setLocation(float latitude, float longitude, LocationSource source);

	public native CampaignConfiguration getCampaignConfiguration();

	public native void start();

	public native void telemetryEvent(String event);

	public native void telemetryEventValue(String event, String value);

	public native void telemetryStart(String marker);

	public native void telemetryStop(String marker);

	/**
	 * This returns null whenever the native code is outside 1–8.
	 */
	public AuthenticationResult getAuthenticationResult() { return AuthenticationResult.fromInteger(nativeGetAuthenticationResult()); }

	private native int nativeGetAuthenticationResult();

	/**
	 * This returns null for codes outside 0–2. nativeGetCodeRawType is public, so callers can also
	 * read the raw int directly.
	 */
	public CodeRawType getCodeRawType() { return CodeRawType.fromInteger(nativeGetCodeRawType()); }

	public native int nativeGetCodeRawType();

	/*!< on some phones this method is unnecessary and can be omitted
	 */
	public void configureRecording(String path, long maxFileSizeBytes, String[] freeSpaceStorageFolders) { configureRecording(path, maxFileSizeBytes, freeSpaceStorageFolders, false); }

	public native void configureRecording(String path, long maxFileSizeBytes, String[] freeSpaceStorageFolders, boolean isYuv420sp);

	/*! Posts a frame to the core.
	 <p>
	 The frame has to be converted to the correct frameFormat by the corresponding \ref FrameEncoding "frame format definition".<br>
	 This is a thread safe call.

	 @param frameFormat the format the frame is converted to in order to be passed to the core
	 @param frameData the frame itself as a byte array
	 @param width the frames width
	 @param height the frames height
	 @param viewportToDataRatio the rectangle according to the frame */
	public native void postFrame(FrameEncoding frameFormat, byte[] frameData, int width, int height, Viewport viewportToDataRatio, boolean sendEvent);

	/**
	 * This matches postFrame, but the Y, U and V planes come in three separate buffers instead of
	 * one array.
	 */
	public native void postFrameBufferBased(FrameEncoding frameFormat, ByteBuffer frameDataBaseY, ByteBuffer frameDataBaseU, ByteBuffer frameDataBaseV, int width, int height, Viewport viewportToDataRatio, boolean sendEvent);

	/**
	 * This is static, so no instance is needed. Calling it still initialises the class and loads
	 * the library.
	 */
	static public native void compressSequencePack(String slid, String path);
}
