package com.galsaza.utils.FirmwareUpdateWithApp;

import com.galsaza.model.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers of the firmware cache and the MD5 check of a speaker's cached image. The checker
 * and the download service take {@link #lock} around their reads and writes of the record files.
 */
public class FirmwareVerifier {
    public static final Object lock = new Object();

    /** The file's bytes; none when it is missing or can't be read. */
    public static byte[] readFileBytes(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }

    public static void writeTextFile(String text, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteCorruptFile(File file) {
        file.delete();
    }

    /** The speaker's cache folder: the first 8 characters of its uuid, then its product id. */
    static File folderOf(DeviceInfo info) {
        String uuid = info.status.uuid.replaceAll("\\s*", "");
        return new File(FirmwareConfig.firmwareDir + "/" + uuid.substring(0, 8) + info.productId);
    }

    /** True when md5.txt names at least one cached file and every cached file it names matches. */
    public static boolean verifyMd5(DeviceInfo info) {
        File dir = folderOf(info);
        String list = new String(readFileBytes(dir + "/md5.txt"), StandardCharsets.UTF_8);
        int matched = 0;
        for (String line : list.split("\n")) {
            String[] pair = line.trim().split("\\s+");
            File file = new File(dir, pair.length > 1 ? pair[1] : "");
            if (pair.length > 1 && file.isFile()) {
                if (!Md5Utils.computeMd5(file).equalsIgnoreCase(pair[0])) {
                    return false;
                }
                matched++;
            }
        }
        return matched > 0;
    }

    /** Empties the speaker's cache folder, so that the next check fetches everything again. */
    public static void clearFirmwareDir(DeviceInfo info) {
        File[] files = folderOf(info).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }
}
