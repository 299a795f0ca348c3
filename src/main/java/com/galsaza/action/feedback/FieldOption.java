package com.galsaza.action.feedback;

/**
 * Mutable holder for one device entry; all fields start unset (0 or null).
 */
public class FieldOption
{
	
	private int index;
	private String status;
	private String debugInfo;
	private String deviceName;
	
	public void setIndex(int index)
	{
		this.index = index;
	}

	public int getIndex()
	{
		return this.index;
	}
	
	public void setStatus(String status)
	{
		this.status = status;
	}
	
	public String getStatus()
	{
		return this.status;
	}
	
	public void setDebugInfo(String debugInfo)
	{
		this.debugInfo = debugInfo;
	}
	
	public void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}
	
	public String getDeviceName()
	{
		return this.deviceName;
	}
}
