package com.obdeRel.shippudenStorm.utils;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ExtractAllFilesWithInputStreams {

    /**
     * Extracts synchronously into dest, creating it first if it is missing. Returns false on a
     * ZipException, and the password is used only for encrypted archives.
     */
    public static boolean unzip(String nativeFile, String dest, String hashKey) {
        try {
            if (!new File(dest).exists()) {
                if (new File(dest).mkdirs()) {
                    Log.i("Create folder before extract");
                }
            }
            ZipFile zipFile = new ZipFile(nativeFile);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(hashKey);
            }
            zipFile.extractAll(dest);
            return true;
        } catch (ZipException e) {
            e.printStackTrace();
        }
        return false;
    }
}
