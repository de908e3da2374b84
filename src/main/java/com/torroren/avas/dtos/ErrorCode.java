package com.torroren.avas.dtos;

public enum ErrorCode
{
	NONE                    (0),
	IO_FATAL                (1),    /*!< Console: Client could not perform IO in the past.
                                                Gui: Camera errors on application side lead to this state.*/
	NETWORK_ERROR           (2),    /*!< Client could not reach the server. This is not necessarily an error.*/
	/**
	 * Server codes start at 1000 and client codes stay below it. Gaps such as 3 or 999 give null
	 * from fromInteger.
	 */
	SERVER_GENERIC_ERROR    (1000), /*!< The server has returned an error message.*/
	TRY_NEXT                (1001),
	INVALID_API_KEY         (1002), /*!< Provided account or api key is not valid.*/
	UPDATE_REQUIRED         (1003), /*!< The version of this Client is unsupported, e.g. the SDK and ARES versions do not match.*/
	TIMEOUT                 (1004), /*!< Timeout error*/
	POLICY_VIOLATION        (1005); /*!< Policy violation error*/
	private int intValue;
	ErrorCode(int value){this.intValue = value;}
	public static ErrorCode fromInteger(int value)
	{
		for (ErrorCode e: values())
			if (e.getIntegerValue() == value)
				return e;

		return null;
	}
	public int getIntegerValue() { return intValue; }
}
