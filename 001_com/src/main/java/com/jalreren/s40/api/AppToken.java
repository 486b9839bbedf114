/*
 * Keeps one persisted access token in a single-record file under the private file-connection
 * directory, loaded once by a lazily built singleton. The constructor reads that file; if it is
 * missing, unreadable or holds more than one record, it starts from a new CodeEntry(0, 1) and
 * writes it back. refreshToken derives the stored value with two chained HMAC-SHA256 rounds and
 * clear blanks it; both then save, and getToken reads the in-memory label.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.codec.HexCodec;
import com.jalreren.s40.util.CodeEntry;
import com.jalreren.s40.util.FileUtils;
import com.jalreren.s40.util.Logger;

import java.util.Vector;
import com.jalreren.s40.viberapi.GeneralInfoHelper;
import com.jalreren.s40.viberapi.DeviceKey;

public class AppToken
{
    private CodeEntry storage;
    /**
     * The path is the private directory property followed by a fixed numeric suffix, and it is
     * built once per instance.
     */
    private String tokenFile = new StringBuffer().append(System.getProperty("fileconn.dir.private")).append(105398027775184178L).toString();

    private static void log(String s)
    {
        Logger.log("INFO", new StringBuffer().append("AppToken: ").append(s).toString());
    }

    private AppToken()
    {
        try
        {
            Vector list = FileUtils.readLines(this.tokenFile, false);
            if ((list != null) && (list.size() > 0))
            {
                if (list.size() > 1) {
                    // This goes to the empty catch below, so a multi-record file is treated like a
                    // missing one and is overwritten by the fresh entry saved underneath.
                    throw new StorageException("bad file");
                }
                this.storage = ((CodeEntry)list.elementAt(0));
            }
        } catch (Exception e) {
        }
        if (this.storage == null)
        {
            this.storage = new CodeEntry(0, 1);
            try
            {
                save();
            } catch (Exception e) {
                Logger.logError(e, "AppToken", "AppToken");
            }
        }
    }

    public static AppToken getInstance()
    {
        if (instance == null)
        {
            // The second null check under the class lock stops two threads that both saw null from
            // building two instances; the field is volatile, so the finished object is published.
            synchronized (AppToken.class)
            {
                if (instance == null) {
                    instance = new AppToken();
                }
            }
        }
        return instance;
    }

    public final synchronized void refreshToken(String token)
    {
        DeviceKey device = DeviceKey.getInstance();

        byte key[] = GeneralInfoHelper.getDeveloperKey();

        HexCodec hCodec = HexCodec.getInstance();

        String resp = new StringBuffer().append(GeneralInfoHelper.getUDID()).append(device.getDeviceKey()).toString();

        // In the first round the developer key signs the UDID and device key, joined and decoded
        // as hex. The hex result is decoded again and keys the second round, which signs the
        // hex-decoded token.
        String res = GeneralInfoHelper.getHMAC_SHA256(key, hCodec.hexToBytes(resp));

        byte resBytes[] = HexCodec.getInstance().hexToBytes(res);
        this.storage.setLabel(GeneralInfoHelper.getHMAC_SHA256(resBytes, HexCodec.getInstance().hexToBytes(token)));
        log("refreshToken(): token updated");
        // The token is saved right after it changes; save logs and swallows every exception, so a
        // failed write never reaches the caller.
        save();
    }

    public final String getToken()
    {
        return this.storage.getLabel();
    }

    private synchronized void save()
    {
        try
        {
            FileUtils.writeRecord(this.tokenFile, this.storage);
        } catch (Exception e) {
            Logger.logError(e, "AppToken", "save");
        }
    }

    public final synchronized void clear()
    {
        this.storage.setLabel("");
        log(new StringBuffer().append("clear() : token: ").append(this.storage.getLabel()).toString());
        save();
    }

    private static volatile AppToken instance;
}
