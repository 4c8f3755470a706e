/*
 * Computes a CRC32 checksum over a file's whole contents, read in 8192-byte chunks, and holds the
 * external storage root path read once when the class loads.
 */
package com.pribetia.commonx.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.CRC32;

public class FileCheckUtils {

    public static String sdcard= Environment.getExternalStorageDirectory().getPath();

    public static long doChecksum(File f) {
        long checksum = 0;
        FileInputStream fis = null;
        try
        {
            // Setup to calculate a simple checksum directly
            CRC32 crc = new CRC32();
            fis = new FileInputStream(f);
            byte[] bytes = new byte[8192];
            int numBytes;
            // Only the numBytes filled by each read go into the CRC, so a short final chunk adds
            // no stale bytes from the previous read.
            while((numBytes = fis.read(bytes)) != -1) {
                crc.update(bytes, 0, numBytes);
            }
            checksum = crc.getValue();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally
        {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Stays 0 when opening or reading fails, since both exceptions are only printed.
        return checksum;
    }

}
