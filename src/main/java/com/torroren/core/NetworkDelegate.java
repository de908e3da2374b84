/*
 * Reports the outcome of a network request back to native code, identified by the long instance
 * handle. done passes the response bytes, while failed passes an error code and a status code.
 */
package com.torroren.core;

public class NetworkDelegate {
    public enum NetworkErrorCode {
        NoError(0),
        Timeout(1),
        NoConnection(2),
        OtherError(3);

        private int intVal;

        private NetworkErrorCode(int intVal) {
            this.intVal = intVal;
        }

        public int getIntegerValue() {
            return this.intVal;
        }

        /**
         * Any code outside 0 to 3 returns null.
         */
        public static NetworkErrorCode fromInteger(int n) {
            NetworkErrorCode[] networkErrorCodes = values();
            for (NetworkErrorCode errorCode : networkErrorCodes) {
                if (errorCode.getIntegerValue() == n) {
                    return errorCode;
                }
            }

            return null;
        }
    }

    public static native void done(long instance, byte[] data);

    public static native void failed(long instance, NetworkErrorCode errorCode, int statusCode);
}
