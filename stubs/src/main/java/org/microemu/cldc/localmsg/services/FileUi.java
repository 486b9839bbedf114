/*
 * Stand-in for the phone's file picker service (localmsg://nokia.file-ui), version 1.0. FileSelect
 * answers the picture files (jpg, jpeg, png, gif) found in the folder the setting stub.gallery.dir
 * names (a phone or host path, default C:/Data/Images), sorted by name: the first one, or all of them
 * when multiple_selection is asked. Each comes as mime type, file name, phone path, shareable flag
 * and size.
 */
package org.microemu.cldc.localmsg.services;

import com.nokia.mid.s40.codec.DataEncoder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

import org.microemu.cldc.localmsg.PhoneFileSystem;

public final class FileUi extends Service {

    protected String[] versions() {
        return new String[] {"1.0"};
    }

    protected void handle(String name, Hashtable fields) throws IOException {
        if (!"FileSelect".equals(name)) {
            return;
        }
        File[] files = PhoneFileSystem.toHost(setting("stub.gallery.dir", "C:/Data/Images")).listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        boolean multiple = Boolean.TRUE.equals(fields.get("multiple_selection"));
        DataEncoder reply = event("FileSelect", fields);
        reply.put(10, "status", "OK");
        reply.putStart(16, "selected_files");
        for (int i = 0, n = 0; i < files.length && (multiple || n == 0); i++) {
            String file = files[i].getName();
            String ext = file.substring(file.lastIndexOf('.') + 1).toLowerCase();
            boolean picture = ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif");
            if (!picture || !files[i].isFile()) {
                continue;
            }
            reply.putStart(14, "file");
            reply.put(10, "mime_type", "image/" + ("jpg".equals(ext) ? "jpeg" : ext));
            reply.put(11, "display_name", file);
            reply.put(11, "url", PhoneFileSystem.toPhone(files[i]));
            reply.put(0, "shareable", true);
            reply.put(7, "size", files[i].length());
            reply.putEnd(14, "file");
            n++;
        }
        reply.putEnd(16, "selected_files");
        send(reply);
    }
}
