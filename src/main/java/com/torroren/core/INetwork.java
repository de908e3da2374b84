package com.torroren.core;

/**
 * Carries the engine's requests. The answer goes back through NetworkDelegate.done or failed with
 * the same handler.
 */
public interface INetwork {
    void sendNetworkRequest(long handler, String url, byte[] requestData);
}
