/*
 * Maps back-end category codes to enum constants and back, with UNKNOWN holding code zero.
 */
package com.torroren.avas.dtos;

public enum Category
	{
		UNKNOWN     (0),
		QTAG        (1),    /*!< QTag Back-End Category  */
		DTAG        (2);    /*!< DTag Back-End Category  */
		private int intValue;
		Category(int value){this.intValue = value;}
		/**
		 * This is a linear scan over all constants, so a code matching none, such as 7, yields
		 * null rather than UNKNOWN.
		 */
		public static Category fromInteger(int value)
		{
			for (Category e: values())
				if (e.getIntegerValue() == value)
					return e;

			return null;
		}
		public int getIntegerValue() { return intValue; }
	};
