/*
 * Pairs a key with a value and records a FlatValue type code chosen from the value's runtime
 * class, so the matching typed getter can cast the value back.
 */
package com.torroren.avas.dtos;

public class DeviceMap
{
	String key;
	int dataType;
	private Object data;

	/**
	 * Each getter casts without checking, so calling one that doesn't match the stored value, such
	 * as getInt on a String, throws ClassCastException.
	 */
	public boolean getBoolean() { return (boolean)data; }
	public float getFloat() { return (float)data; }
	public int getInt() { return (int)data; }
	public String getJson() { return (String)data; }
	public String getString() {return (String)data; }

	public DeviceMap(String key, Object data)
	{
		this(key, data, null);
	}

	public DeviceMap(String key, Object data, Boolean isJson)
	{
		this.key = key;
		this.data = data;

		// A null flag counts as false, so a String becomes TEXT unless isJson is explicitly true.
		if (isJson == null) { isJson =  false; }

		if (data instanceof String)
		{
			if (isJson)
				this.dataType = FlatValue.JSON.getIntegerValue();
			else
				this.dataType = FlatValue.TEXT.getIntegerValue();
		}
		else if (data instanceof Boolean)
		{
			this.dataType = FlatValue.BOOL.getIntegerValue();
		}
		else if (data instanceof Integer)
		{
			this.dataType = FlatValue.INT.getIntegerValue();
		}
		else if (data instanceof Float)
		{
			this.dataType = FlatValue.FLOAT.getIntegerValue();
		}
		else
		{
			// Any other value, including null or a Double, falls back to NONE.
			this.dataType = FlatValue.NONE.getIntegerValue();
		}
	}
}
