/*
 * Pixel formats for frames posted to the core, where codes 3 and 4 are unassigned.
 */
package com.torroren.avcore.dtos;

public enum FrameEncoding
	{
		NV21    (1),
		BGR3UC1 (2),
		YUV420sp(5);
		private int intValue;
		FrameEncoding(int value){this.intValue = value;}
		/**
		 * Codes without a constant, such as 3, yield null.
		 */
		public static FrameEncoding fromInteger(int value)
		{
			for (FrameEncoding e: values())
				if (e.getIntegerValue() == value)
					return e;

			return null;
		}
		public int getIntegerValue() { return intValue; }
	};
