package com.galsaza.action.tidal;

import com.galsaza.model.DeviceInfo;
import com.galsaza.model.tidal.LoginResult;
import com.galsaza.model.tidal.LoginResultBase;

import java.util.HashMap;
import java.util.Map;

/**
 * The Tidal sign-ins of this run: per speaker the name and password last signed in with, and
 * the account signed in now with the speaker that holds it.
 */
public class DeviceActionManager {

    private static DeviceActionManager instance;

    /** The signed-in account's speaker (deviceIp) and user (fieldId). */
    public static class Account {
        public String deviceIp;
        public String fieldId;
    }

    private final Map<String, LoginResultBase> logins = new HashMap<>();
    private LoginResult loginResult;
    private Account account;

    public static synchronized DeviceActionManager getInstance() {
        if (instance == null) {
            instance = new DeviceActionManager();
        }
        return instance;
    }

    public synchronized LoginResultBase getLoginResult(DeviceInfo device) {
        return device == null ? null : logins.get(device.uuid);
    }

    public synchronized void setLoginResult(DeviceInfo device, LoginResultBase result) {
        if (device != null) {
            logins.put(device.uuid, result);
        }
    }

    /** The account signed in now. */
    public synchronized LoginResult getLoginResult() {
        return loginResult;
    }

    public synchronized void saveAccount(DeviceInfo device, LoginResult result) {
        loginResult = result;
        account = new Account();
        account.deviceIp = device == null ? null : device.ip;
        account.fieldId = result.userId;
    }

    public synchronized Account getAccount() {
        return account;
    }
}
