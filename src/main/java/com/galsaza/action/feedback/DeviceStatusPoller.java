/*
 * Keeps one speaker's id, name, list index and two text replies from the speaker. The constructor
 * sends both requests at once, and each callback stores its reply through a setter, so status and
 * debug info may arrive in either order. Only success is handled, so a field whose request fails
 * stays null.
 */
package com.galsaza.action.feedback;

import com.galsaza.action.MultiroomApi;
import com.galsaza.model.DeviceInfo;

/**
 * Holder for one device entry; the constructor asks the speaker for its status and debug info,
 * which arrive later (null until then).
 */
public class DeviceStatusPoller
{
	
	/**
	 * 0 until setIndex is called.
	 */
	private int index;
	private String deviceId;
	private String status;
	private String debugInfo;
	private String deviceName;

	public DeviceStatusPoller(DeviceInfo device)
	{
		this.deviceId = device.uuid;
		this.deviceName = device.name;
		// Both requests go out before the constructor returns, and nothing waits for their
		// replies.
		MultiroomApi.getStatus(device.ip, new MultiroomApi.Callback()
		{
			@Override
			public void onSuccess(String content)
			{
				setStatus(content);
			}
		});
		MultiroomApi.getDebugInfo(device.ip, new MultiroomApi.Callback()
		{
			@Override
			public void onSuccess(String content)
			{
				setDebugInfo(content);
			}
		});
	}

	public String getDeviceId()
	{
		return this.deviceId;
	}
	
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
	
	public String getDebugInfo()
	{
		return this.debugInfo;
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
