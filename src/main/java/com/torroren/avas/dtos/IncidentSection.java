package com.torroren.avas.dtos;

import java.io.Serializable;

/**
 * Every Java enum is already Serializable. Serialization writes the constant name, not intValue,
 * so renaming a constant breaks stored data while renumbering does not.
 */
public enum IncidentSection implements Serializable
{
	STATE                   (0),    /*!< State for general progress of user (default enabled)  */
	UPLOAD_PICTURE          (1),    /*!< Upload picture (default enabled)  */
	WHERE_BUY_PRODUCT       (2),    /*!< Where was the product bought (default enabled)  */
	EMAIL                   (3),    /*!< Email of Customer (default enabled)  */
	NAME                    (4),    /*!< Name of Customer (default enabled)  */
	COMMENT                 (5),    /*!< Comment of Customer (default enabled)  */
	COUNTRY                 (6);    /*!< Purchase country (default enabled)  */

	private int intValue;
	IncidentSection(int value){this.intValue = value;}
	/**
	 * Codes outside 0–6 return null.
	 */
	public static IncidentSection fromInteger(int value)
	{
		for (IncidentSection e: values())
			if (e.getIntegerValue() == value)
				return e;

		return null;
	}
	public int getIntegerValue() { return intValue; }
}
