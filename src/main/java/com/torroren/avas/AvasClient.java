package com.torroren.avas;

import com.torroren.avas.dtos.Configuration;
import com.torroren.avas.dtos.GeoLocation;
import com.torroren.commons.dtos.PieceOfIntelligence;

public class AvasClient
{
	// Handles managed by the native library
	private long avasPtr;
	/**
	 * Neither handle is read or written by the Java code here. Their values belong to the native
	 * library.
	 */
	private long avasDelegatePtr;

	static
	{
		// This runs once, when the class is initialised and before any native method can be
		// called. If the library fails to load, initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("TorroRenSDK");
	}

	/**
	 * Creates an AvasClient. Client is not initialized at this point - call the start() method to connect to server and initialize.
	 * @param configuration Configuration for the client.
	 * @param delegate Delegate to receive all callbacks emitted by client.
	 */
	public AvasClient(Configuration configuration, IAvasDelegate delegate)
	{
		// Only the native object is built here. No connection is made until start() is called.
		nativeConstructor(configuration, delegate);
	}

	private native void nativeConstructor(Configuration configuration, IAvasDelegate delegate);

	/**
	 * Manually start the client once necessary callbacks were registered to the delegate.
	 */
	public native void start();

	/**
	 * Shutdown the client and prepare for destruction. Client object is not useable afterwards.
	 * <strong>This method must be called explicitely before releasing the client instance.</strong>
	 */
	public native void shutdown();

	/**
	 * Send a piece of intelligence to the server.
	 * @param poi pice of intelligence to send.
	 */
	public native void sendPoI(PieceOfIntelligence poi);

	/**
	 * Inject a block of telemetry to the client. This information will be added to other
	 * telemetry pushed by client.
	 * @param data telemetry to inject.
	 */
	public native void sendTelemetry(String data);

	/**
	 * Inject a geo location into the client. Geo locations are used to populate geo cells.
	 * @param loc location to send.
	 */
	public native void sendGeoLocation(GeoLocation loc);

	/**
	 * Sends the participant result to the session to inform other participants that the local result has been recorded to the server
	 * and shared with all remote participants.
	 * @param result json-encoded result to share.
	 */
	public native void sendParticipantResult(String result);
}
