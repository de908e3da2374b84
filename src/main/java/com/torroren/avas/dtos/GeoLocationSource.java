package com.torroren.avas.dtos;

/**
 * These codes differ from CoreLegacy.LocationSource. GEOIP (2) has no match there, and unknown is
 * 0 here but 99 there.
 */
public enum GeoLocationSource
	{
		UNKNOWN     (0),    /*!< The source of the location is unknown. */
		GPS         (1),    /*!< The GPS location of the device.  */
		GEOIP       (2),    /*!< A location guessed from the internet connection's IP.  */
		NETWORK     (3),    /*!< The location of the connected network.  */
		FUSED       (4);    /*!< Google API location provider, exact method unknown.  */
		private int intValue;
		GeoLocationSource(int value){this.intValue = value;}
		public static GeoLocationSource fromInteger(int value)
		{
			for (GeoLocationSource e: values())
				if (e.getIntegerValue() == value)
					return e;

			return null;
		}
		public int getIntegerValue() { return intValue; }
	};
