package com.galsaza.utils.FirmwareUpdateWithApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class FirmwareDownloadServiceTest {

    /** The service fetches what the record lists, resuming the image after a cut, and marks the release done. */
    @Test
    public void downloadsRecordedFilesAndResumesACutDownload() throws Exception {
        UpdateServer server = UpdateServer.start();
        server.publish();
        String base = server.baseUrl() + "/" + UpdateServer.PRODUCT_ID + "/";
        String image = UpdateServer.PRODUCT_ID.toLowerCase() + "_" + UpdateServer.VERSION + ".bin";
        File dir = new File(FirmwareConfig.firmwareDir, UpdateServer.UUID8 + UpdateServer.PRODUCT_ID);
        dir.mkdirs();
        String name = dir.getName();
        FirmwareVerifier.writeTextFile("{\"" + base + "md5.txt\":\"" + name + "\",\"" + base + image + "\":\"" + name + "\"}",
                dir + "/downloadrecord.txt");
        FirmwareVerifier.writeTextFile("{\"release\":\"9000\",\"finish\":\"NO\"}", dir + "/productinfo.txt");
        server.cutNextImageDownload();

        ServiceController<FirmwareDownloadService> service = Robolectric.buildService(FirmwareDownloadService.class).create();
        String record = "";
        for (int i = 0; i < 300 && !record.equals("{}"); i++) {
            Thread.sleep(100);
            record = new String(FirmwareVerifier.readFileBytes(dir + "/downloadrecord.txt"), StandardCharsets.UTF_8);
        }
        service.destroy();

        assertEquals("{}", record);
        String info = new String(FirmwareVerifier.readFileBytes(dir + "/productinfo.txt"), StandardCharsets.UTF_8);
        assertTrue(info, info.contains("\"finish\":\"YES\""));
        String md5 = new String(FirmwareVerifier.readFileBytes(dir + "/md5.txt"), StandardCharsets.UTF_8);
        assertEquals(md5.split(" ")[0], Md5Utils.computeMd5(new File(dir, image)));
    }
}
