/*
 * Java face of the native "avcore" library. The constructor hands initialization data plus
 * delegate, network and camera callbacks to native code, whose handles live in corePtr and
 * delegatePtr. Callers then use start, postFrame or postFrameBufferBased, runEvents and the
 * getters such as the authentication outcome or campaign configuration. Small enums carry the
 * integer codes exchanged with native code, each decoded by a linear fromInteger scan that returns
 * null for an unknown code.
 */
package com.torroren.core;

import java.nio.ByteBuffer;

public class Core {
    static {
        // Loading in a static initializer binds every native method below before any Core is
        // constructed or a static native is called; a missing library fails class initialization
        // with UnsatisfiedLinkError.
        System.loadLibrary("avcore");
    }

    // Native handles, set by the native library
    private long corePtr;
    private long delegatePtr;

    /**
     * Four doubles describing a region, passed with every posted frame.
     */
    public static class Viewport {
        public double x;
        public double y;
        public double width;
        public double height;
    }

    public static class InitializationData {
        public String settings;
        public String deviceData;
        public String userData;
        public String appVersion;
        public int appType;
        public int appEdition;
        public double exposureI;
        public double exposureP;
        public double exposureD;
    }

    public enum AuthenticationResult {
        Authentic(1),
        Counterfeit(2),
        ContradictingEvidence(3),
        Standard2DCode(4),
        UnsupportedLabel(5),
        Timeout(6);

        private int intVal;

        private AuthenticationResult(int intVal) {
            this.intVal = intVal;
        }

        public int getIntegerValue() {
            return this.intVal;
        }

        /**
         * Scans all constants, so an unknown code such as 0 or 7 yields null rather than an
         * exception.
         */
        public static AuthenticationResult fromInteger(int n) {
            AuthenticationResult[] authenticationResults = values();
            for (AuthenticationResult result : authenticationResults) {
                if (result.getIntegerValue() == n) {
                    return result;
                }
            }

            return null;
        }
    }

    public static class CampaignConfiguration {
        public String resultViewUrl;
        public String campaignUrl;

        /**
         * Package-private, so code outside com.torroren.core cannot build one and obtains it from
         * getCampaignConfiguration.
         */
        CampaignConfiguration(String resultViewUrl, String campaignUrl) {
            this.resultViewUrl = resultViewUrl;
            this.campaignUrl = campaignUrl;
        }
    }

    public enum FrameEncoding {
        /**
         * Codes are not contiguous: 3 and 4 have no constant, so fromInteger(3) returns null.
         */
        NV21(1),
        BGR3UC1(2),
        YUV420sp(5),
        YUV420_888(6);

        private int intVal;

        private FrameEncoding(int intVal) {
            this.intVal = intVal;
        }

        public int getIntegerValue() {
            return this.intVal;
        }

        public static FrameEncoding fromInteger(int n) {
            FrameEncoding[] frameEncodings = values();
            for (FrameEncoding encoding : frameEncodings) {
                if (encoding.getIntegerValue() == n) {
                    return encoding;
                }
            }

            return null;
        }
    }

    public enum LocationSource {
        /**
         * Code 2 and everything from 5 to 98 are unmapped; Undefined is 99.
         */
        GPS(1),
        Network(3),
        Fused(4),
        Undefined(99);

        private int intVal;

        private LocationSource(int intVal) {
            this.intVal = intVal;
        }

        public int getIntegerValue() {
            return this.intVal;
        }

        public static LocationSource fromInteger(int n) {
            LocationSource[] locationSources = values();
            for (LocationSource locationSource : locationSources) {
                if (locationSource.getIntegerValue() == n) {
                    return locationSource;
                }
            }

            return null;
        }
    }

    private native void nativeConstructor(InitializationData initData, IDelegate delegate, INetwork network, ICamera camera);

    public Core(InitializationData initData, IDelegate delegate, INetwork network, ICamera camera) {
        // The public constructor delegates all setup here; no Java field is assigned directly.
        this.nativeConstructor(initData, delegate, network, camera);
    }

    public native void start();

    @Override
    public native void finalize();

    public native void runEvents();

    public native void postFrame(FrameEncoding format, byte[] pixels, int width,
                                 int height, Viewport viewport, boolean setNewOrientation);

    /**
     * Planar variant of postFrame taking separate Y, U and V plane buffers instead of one pixel
     * array.
     */
    public native void postFrameBufferBased(FrameEncoding format, ByteBuffer yPlane, ByteBuffer uPlane,
                                            ByteBuffer vPlane, int width, int height, Viewport viewport, boolean setNewOrientation)
            throws IllegalArgumentException;

    public static native String getBuildInformation();

    public static native String getThirdPartyLicenses();

    public native void telemetryStart(String name);

    public native void telemetryStop(String name);

    public native void telemetryEvent(String name);

    public native void telemetryEventValue(String name, String value);

    public void configureRecording(String path, long maxSize, String[] types) {
        // Convenience overload that records without results by passing includeResults as false.
        this.configureRecording(path, maxSize, types, false);
    }

    public native void configureRecording(String path, long maxSize, String[] types, boolean includeResults);

    public static native void compressSequencePack(String inputPath, String outputPath);

    public static native String getVersion();

    public native String getIncidentConfiguration();

    public native CampaignConfiguration getCampaignConfiguration();

    public static native String getErrorLog();

    public AuthenticationResult getAuthenticationResult() {
        // Returns null when the native code falls outside 1 to 6, since fromInteger finds no
        // match.
        return AuthenticationResult.fromInteger(this.nativeGetAuthenticationResult());
    }

    public native String getInstallId();

    public native Long getUsabilityId();

    public native String getSlid();

    public native String getSessionId();

    public native void setLocation(float latitude, float longitude, LocationSource initData);

    private native int nativeGetAuthenticationResult();
}
