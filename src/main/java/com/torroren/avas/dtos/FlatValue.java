/*
 * Type codes that DeviceMap stores in dataType, telling which getter matches the held value.
 */
package com.torroren.avas.dtos;

public enum FlatValue
	{
		NONE    (0),
		TEXT    (1),
		BOOL    (2),
		INT     (3),
		FLOAT   (4),
		JSON    (5);
		private int intValue;
		FlatValue(int value){this.intValue = value;}
		/**
		 * Unknown codes such as 6 return null.
		 */
		public static FlatValue fromInteger(int value)
		{
			for (FlatValue e: values())
				if (e.getIntegerValue() == value)
					return e;

			return null;
		}
		public int getIntegerValue() { return intValue; }
	};
