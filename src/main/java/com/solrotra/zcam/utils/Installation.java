/*
 * Gives the app a stable installation id stored in a file in its private files directory. id reads
 * the file once and caches the value, writing a random 32-hex-character UUID first if no file
 * exists. setInstallationID can instead seed the file with a server-provided id, but only while no
 * file is present.
 */
package com.solrotra.zcam.utils;

import android.content.Context;
import android.util.Log;

import com.solrotra.zcam.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {

    public static final String TAG = "Installation";

    private Installation(){}
    private static String sID = null;
    private static final String KEY = "INSTALLATION";

    public synchronized static String id(){
        // A null read leaves sID null, so the next call reads the file again. Any I/O failure
        // surfaces as an unchecked exception.
        if (sID== null) {
            Context mContext = MyApplication.mContext;
            File installation = new File(mContext.getFilesDir(), KEY);
            try {
                if (!installation.exists()){
                    writeInstallationFile(installation);
                }
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    /**
     * Does nothing if the file already exists and never updates the cached sID, so it only takes
     * effect when called before id() has created the file.
     */
    public static void setInstallationID(String serverID) {
        Context mContext = MyApplication.mContext;
        File installation = new File(mContext.getFilesDir(), KEY);
        if (!installation.exists()){
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(installation);
                byte[] buffer = serverID.getBytes();
                out.write(buffer);
            } catch (IOException e) {
                Log.d(TAG, e.toString());
            }finally {
                if (out != null){
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.d(TAG, e.toString());
                    }
                }
            }
        }
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(installation, "r");
            // The whole file is read into one buffer sized to its length and decoded with the
            // platform default charset, the same one used when writing.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes);
        } catch (FileNotFoundException e) {
            Log.d(TAG, e.toString());
        }finally {
            if (f != null){
                f.close();
            }
        }
        return null;
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(installation);
            // A random UUID string is 36 characters; stripping its four hyphens leaves 32.
            byte[] uuid = UUID.randomUUID().toString().replace("-", "").getBytes();
            out.write(uuid);
        } catch (FileNotFoundException e) {
            Log.d(TAG, e.toString());
        }finally {
            if (out != null){
                out.close();
            }
        }
    }
}
