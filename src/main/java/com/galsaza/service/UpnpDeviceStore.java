/*
 * Keeps the devices whose info fetch succeeded, keyed by uuid in insertion order and guarded by a
 * ReentrantLock. Static concurrent maps sit alongside it for discovery placeholders, pending
 * fetches and uuid-to-address lookups. put and remove keep uuidToAddress in step and notify
 * DeviceListNotifier after unlocking, while removeLocal changes the same maps silently. Creating
 * the shared instance starts a PlayStatusPoller that every eight seconds copies the map under this
 * lock and reports whether any device is playing.
 */
package com.galsaza.service;

import com.galsaza.action.log.printer.Logger;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.menu.MenuManager;
import com.galsaza.model.devicelist.DeviceListNotifier;
import com.galsaza.model.playback.PlaybackMonitor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class UpnpDeviceStore {
	private static UpnpDeviceStore instance = new UpnpDeviceStore();
	public static boolean fetching = false;
	public static ConcurrentHashMap<String,String> pendingFetches = new ConcurrentHashMap<>();
	/**
	 * Filled by discovery before any fetch, and kept apart from devicesByUuid.
	 */
	public static ConcurrentHashMap<String, DeviceInfo> devices = new ConcurrentHashMap<>();
	public static ConcurrentHashMap<String, String> uuidToAddress = new ConcurrentHashMap<>();

	private LinkedHashMap<String, DeviceInfo> devicesByUuid = new LinkedHashMap<>();
	private ReentrantLock lock = new ReentrantLock();
	PlayStatusPoller poller;
	/**
	 * Building the singleton starts the poller, which reads the same map under this lock.
	 */
	private UpnpDeviceStore() {
		if(poller == null) {
			poller = new PlayStatusPoller(devicesByUuid);
			poller.start();
		}
	}

	public static UpnpDeviceStore getInstance() {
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
			Logger.info("UPNP-SEARCH", "add into upnpDevices  " + item.name +", uuid-> "+ udn);
			devicesByUuid.put(udn, item);
			// The address map is keyed by item.uuid rather than the udn argument; callers in this
			// code pass the same value for both.
			uuidToAddress.put(item.uuid,item.ip);
		} finally {
			lock.unlock();
		}
		DeviceListNotifier.getInstance().onDeviceAdded();
	}

	public void remove(String udn) {

		lock.lock();
		try {
			Logger.info("UPNP-SEARCH", "removeDeviceItemByuuid  " + udn);
			devicesByUuid.remove(udn);
			uuidToAddress.remove(udn);

		} finally {
			lock.unlock();
		}
		DeviceListNotifier.getInstance().onDeviceRemoved();
	}
	
	public void removeLocal(String udn){
		lock.lock();
		try {
			devicesByUuid.remove(udn);
			uuidToAddress.remove(udn);

		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns a new list of the items whose role is "master", in insertion order.
	 */
	public List<DeviceInfo> getMasters() {
		List<DeviceInfo> filtered = new ArrayList<>();
		lock.lock();
		for (DeviceInfo item : devicesByUuid.values()) {
			if (item.role.equals("master")) {
				filtered.add(item);
			}
		}
		lock.unlock();

		return filtered;
	}

	/**
	 * Reads the map under the lock.
	 */
	public boolean containsDevice(DeviceInfo deviceInfo){
		lock.lock();
		try {
			return devicesByUuid.containsKey(deviceInfo.uuid);
		} finally {
			lock.unlock();
		}
	}
	
	public DeviceInfo get(String udn) {
		lock.lock();
		DeviceInfo devItem = devicesByUuid.get(udn);
		lock.unlock();
		
		return devItem;
	}
	
	public List<DeviceInfo> list(){
		lock.lock();
		List<DeviceInfo> list = new ArrayList<>();
		list.addAll(devicesByUuid.values());
		lock.unlock();
		
		return list;
	}
	
	public int size(){
		lock.lock();
		try {
			return devicesByUuid.size();
		} finally {
			lock.unlock();
		}
	}
	
	public boolean hasDevices(){
		return devicesByUuid.size() > 0;
	}
	
	public void clear(){
		lock.lock();
		try {
			devicesByUuid.clear();
		} finally {
			lock.unlock();
		}
	}

	public void stopPolling(){
		if(poller != null){
			poller.cancel();
		}
	}

	/** A new poller in place of the one stopped (DeviceService.restartPolling). */
	public void restartPolling(){
		stopPolling();
		poller = new PlayStatusPoller(devicesByUuid);
		poller.start();
	}

	private static class PlayStatusPoller extends Thread{
		private LinkedHashMap<String, DeviceInfo> items;
		private volatile boolean running = true;
		
		public PlayStatusPoller(LinkedHashMap<String, DeviceInfo> items){
			this.items = items;
		}

		@Override
		public void run() {
			super.run();

            while(running){
                try {
                    // 8*1000 gives 8000 ms between checks; an interrupt is printed and the loop
                    // goes on.
                    Thread.sleep(8*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                checkPlaying();
            }
		}

		private void checkPlaying() {
			boolean anyPlay = false;

			DeviceInfo[] list;
			UpnpDeviceStore store = UpnpDeviceStore.getInstance();
			store.lock();
			try {
				// The values are copied under the store lock so that the play-state scan runs
				// without holding it.
				list = items.values().toArray(new DeviceInfo[]{});
			} finally {
				store.unlock();
			}
			for (DeviceInfo item : list) {
				// The scan stops at the first PLAYING item: for states [PAUSED, PLAYING] anyPlay
				// is true, while an empty store yields false and onIdle.
				if (item != null && item.playStatus.getPlayState() != null && item.playStatus.getPlayState().equals("PLAYING")) {
					anyPlay = true;
					break;
				}
			}

			MenuManager.getInstance().getModeState().setPlayState(anyPlay);
			if (anyPlay) {
				PlaybackMonitor.getInstance().onPlaying();
			} else {
				PlaybackMonitor.getInstance().onIdle();
			}
		}

		public void cancel(){
			running = false;
		}
	}
}
