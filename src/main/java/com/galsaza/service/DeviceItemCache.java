/*
 * Holds slave devices reported by masters, keyed by uuid in insertion order in one shared instance
 * guarded by a ReentrantLock. put and remove notify DeviceListNotifier of slave changes after
 * releasing the lock. lock and unlock let callers hold it across several calls.
 */
package com.galsaza.service;

import com.galsaza.model.DeviceInfo;
import com.galsaza.model.devicelist.DeviceListNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceItemCache {
	private static DeviceItemCache instance = new DeviceItemCache();
	private LinkedHashMap<String, DeviceInfo> items = new LinkedHashMap<>();
	private ReentrantLock lock = new ReentrantLock();

	private DeviceItemCache() {

	}

	public static DeviceItemCache getInstance() {
		return instance;
	}

	public void lock() {
		lock.lock();
	}

	public void unlock() {
		lock.unlock();
	}

	public void put(String udn, DeviceInfo item) {
		lock.lock();
		try {
			items.put(udn, item);
		} finally {
			lock.unlock();
		}
		DeviceListNotifier.getInstance().onSlaveAdded();
	}

	public void remove(String udn) {

		lock.lock();
		try {

			items.remove(udn);
		} finally {
			lock.unlock();
		}
		DeviceListNotifier.getInstance().onSlaveRemoved();
	}

	public DeviceInfo get(String udn) {
		lock.lock();
		DeviceInfo devItem = items.get(udn);
		lock.unlock();

		return devItem;
	}

	/**
	 * Returns a new list of slaves whose masterUuid equals master, in insertion order; cacheDevice
	 * sets masterUuid on every slave before it is cached.
	 */
	public List<DeviceInfo> getSlavesOf(String master) {
		List<DeviceInfo> slaves = new ArrayList<>();

		lock.lock();
		for (DeviceInfo item : items.values()) {
			if (item.masterUuid.equals(master)) {
				slaves.add(item);
			}
		}
		lock.unlock();

		return slaves;
	}

	public void clear() {
		lock.lock();
		try {
			items.clear();
		} finally {
			lock.unlock();
		}
	}

	public Collection<DeviceInfo> values() {
		lock.lock();
		try {
			return items.values();
		} finally {
			lock.unlock();
		}
	}
	public int size() {
		lock.lock();
		try {
			return items.size();
		} finally {
			lock.unlock();
		}
    }
}
