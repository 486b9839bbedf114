/*
 * Stand-in for the phone's file picker service (localmsg://nokia.file-ui), version 1.0. FileSelect
 * asks the user: the picture files (jpg, jpeg, png, gif) found in the folder the setting
 * stub.gallery.dir names (a phone or host path, default C:/Data/Images), sorted by name, are listed
 * over the screen (the PopupList stand-in), with Cancel last. A choice answers status OK with that
 * file (mime type, file name, phone path, shareable flag and size); Cancel, or a tap beside the list,
 * answers status Cancel with no file.
 */
package org.microemu.cldc.localmsg.services;

import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.ui.PopupList;
import com.nokia.mid.ui.PopupListItem;
import com.nokia.mid.ui.PopupListListener;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.microemu.cldc.localmsg.PhoneFileSystem;

public final class FileUi extends Service {

    protected String[] versions() {
        return new String[] {"1.0"};
    }

    protected void handle(String name, final Hashtable fields) throws IOException {
        if (!"FileSelect".equals(name)) {
            return;
        }
        File[] files = PhoneFileSystem.toHost(setting("stub.gallery.dir", "C:/Data/Images")).listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        final Vector pictures = new Vector();
        PopupList list = new PopupList("Images");
        for (int i = 0; i < files.length; i++) {
            String file = files[i].getName();
            String ext = file.substring(file.lastIndexOf('.') + 1).toLowerCase();
            if ((ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")) && files[i].isFile()) {
                pictures.addElement(files[i]);
                list.appendItem(new PopupListItem(file));
            }
        }
        list.appendItem(new PopupListItem("Cancel"));
        list.setListener(new PopupListListener() {
            public void itemSelected(PopupList list, PopupListItem item) {
                for (int i = 0; i < pictures.size(); i++) {
                    if (list.getItem(i) == item) {
                        answer(fields, (File) pictures.elementAt(i));
                        return;
                    }
                }
                answer(fields, null);
            }

            public void listDismissed(PopupList list) {
                answer(fields, null);
            }
        });
        list.setVisible(true);
    }

    /** The FileSelect answer: the file chosen, or a cancelled pick for null. */
    void answer(Hashtable fields, File picture) {
        DataEncoder reply = event("FileSelect", fields);
        reply.put(10, "status", picture == null ? "Cancel" : "OK");
        reply.putStart(16, "selected_files");
        if (picture != null) {
            String file = picture.getName();
            String ext = file.substring(file.lastIndexOf('.') + 1).toLowerCase();
            reply.putStart(14, "file");
            reply.put(10, "mime_type", "image/" + ("jpg".equals(ext) ? "jpeg" : ext));
            reply.put(11, "display_name", file);
            reply.put(11, "url", PhoneFileSystem.toPhone(picture));
            reply.put(0, "shareable", true);
            reply.put(7, "size", picture.length());
            reply.putEnd(14, "file");
        }
        reply.putEnd(16, "selected_files");
        send(reply);
    }
}
