/*
 * Saves a user-chosen speaker name together with its ssid in tb_alias_device, using the
 * application's shared database.
 */
package com.galsaza.action;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfo;

/**
 * 设备自定义名称
 */
public class DeviceAliasDao {

    SQLiteDatabase database;
    public DeviceAliasDao(){
        database = WAApplication.instance.database;
    }

    //重命名设备名称
    public void renameAlias(String oldName, DeviceInfo deviceinfo)
    {
        // Finds the row by the old name and rewrites both ssid and name. changes() then reports
        // how many rows that update touched, and that count decides whether to insert.
        database.execSQL("update tb_alias_device set devssid=?,devname=? where devname=?",
                            new Object[]{deviceinfo.ssid, deviceinfo.name, oldName});
        // a speaker's first alias has no row yet
        if (DatabaseUtils.longForQuery(database, "select changes()", null) == 0)
            database.execSQL("insert into tb_alias_device (devssid, devname) values (?, ?)", new Object[]{deviceinfo.ssid, deviceinfo.name});
    }
}
