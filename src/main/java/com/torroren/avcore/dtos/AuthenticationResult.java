package com.torroren.avcore.dtos;

/**
 * Codes start at 1 and there is no 0. fromInteger(0), or any value outside 1–8, returns null.
 */
public enum AuthenticationResult
{
	AUTHENTIC               (1),    /*!< The event "TorroRen.Authenticate" for Doxel triggers this message. You can be sure that the product is authentic.*/
	COUNTERFEIT             (2),    /*!< The event "TorroRen.Authenticate" for Doxel triggers this message. You can be sure that the product is counterfeit.*/
	CONTRADICTING_EVIDENCE  (3),    /*!< The event "TorroRen.Authenticate" for Doxel triggers this message. The authenticity could not be determined unambiguously.*/
	STANDARD_2D_CODE        (4),    /*!< The event "TorroRen.Authenticate" triggers this message.*/
	UNSUPPORTED_LABEL       (5),    /*!< The event "TorroRen.Authenticate" triggers this message.*/
	TIME_OUT                (6),    /*!< The event "TorroRen.Authenticate" triggers this message.*/
	ERROR                   (7),    /*!< The event "TorroRen.Authenticate" triggers this message.*/
	CANCELED                (8);    /*!< The event "TorroRen.Authenticate" triggers this message.*/
	private int intValue;
	AuthenticationResult(int value){this.intValue = value;}
	public static AuthenticationResult fromInteger(int value)
	{
		for (AuthenticationResult e: values())
			if (e.getIntegerValue() == value)
				return e;

		return null;
	}
	public int getIntegerValue() { return intValue; }
}
