package com.torroren.avas.dtos;

public enum AttestationMode
{
	NONE                    (0),    /*!< Sends attestation based on Safetynet and other configurations. This is the default setting.  */
	MANAGED                 (1),    /*!< Preloads an attestation token besides Safetynet requests.  */
	CMS                     (2);    /*!< Preloads tokens for CMS login and other usages.  */
	private int intValue;
	AttestationMode(int value){this.intValue = value;}
	/**
	 * An unknown code returns null instead of throwing, so callers must check the result. For
	 * example, fromInteger(3) gives null.
	 */
	public static AttestationMode fromInteger(int value)
	{
		for (AttestationMode e: values())
			if (e.getIntegerValue() == value)
				return e;

		return null;
	}
	public int getIntegerValue() { return intValue; }
};
