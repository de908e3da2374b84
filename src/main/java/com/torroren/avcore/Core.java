/*
 * Wraps a native core engine. The constructor hands initialization data and a delegate to the
 * native library, which keeps its own handles in this object's long fields. Frames, pieces of
 * intelligence, the tcc string and participant events are then pushed in through native methods.
 */
package com.torroren.avcore;

import com.torroren.avas.dtos.ParticipantResult;
import com.torroren.avcore.dtos.FrameEncoding;
import com.torroren.avcore.dtos.InitializationData;
import com.torroren.avcore.dtos.Viewport;
import com.torroren.commons.dtos.PieceOfIntelligence;

public class Core
{
	// Handles managed by the native library
	private long coreV7Ptr;
	private long coreDelegatePtr;

	public static String productName() { return "libavcore"; }
	public static native String version();
	public static native String gitCommit();
	public static native String thirdPartyLicenses();

	/**
	 * Class initialization loads the library before any native method can be bound, including the
	 * static version queries.
	 */
	static
	{
		System.loadLibrary("TorroRenSDK");
	}

	public Core(InitializationData data, ICoreDelegate delegate)
	{
		this.nativeConstructor(data, delegate);
	}

	private native void nativeConstructor(InitializationData data, ICoreDelegate delegate);
	public native void finalize();

	public native void step();

	public native void postFrame(final FrameEncoding frameFormat, final byte[] frameData, final int width, final int height, final Viewport viewport, final String additionalData);

	public native void receivePoI(final PieceOfIntelligence poi);
	public native void updateTcc(final String tcc);
	public native void participantLeft(final String participantId);
	public native void participantResult(final ParticipantResult result);
	public native void participantIsolated();
}
