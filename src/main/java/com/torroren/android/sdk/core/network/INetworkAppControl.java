/*
 * Declares the two lifecycle calls, init and stop, for network control.
 */
package com.torroren.android.sdk.core.network;

public interface INetworkAppControl {
    void init();
    void stop();
}
