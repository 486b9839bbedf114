/*
 * Builds a multipart/form-data request body with a fixed boundary from parts kept in the order
 * they were added. addPart stores a MultipartPart only when name, value and data are all
 * non-empty. toBytes writes every stored part as a file part whose filename is the value, then
 * writes the closing delimiter.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.util.Logger;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/** Collects parts and builds a multipart/form-data body from them */
final class MultipartBody {

    private Vector parts;

    public MultipartBody() {
        parts = new Vector();
    }

    public final void addPart(String name, String value, byte[] data) {

        // Any null or empty argument drops the part silently, so every stored part has data and
        // toBytes always takes its file branch.
        if (name == null || name.length() <= 0 || value == null || value.length() <= 0
            || data == null || data.length <= 0) {
            return;
        }
        MultipartPart part = new MultipartPart();
        part.name = name;
        part.value = value;
        part.data = data;
        parts.addElement(part);
    }

    public final byte[] toBytes() {

        // With no parts there is no body at all and null is returned, not a bare closing
        // delimiter.
        if (parts.isEmpty()) return null;
        byte data[] = null;
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        try {

            String boundary = "xxbe739d6d623941fbxx";
            // The body starts with CRLF. Example: addPart("f", "a.jpg", two bytes) yields CRLF,
            // --boundary, CRLF, the Content-Disposition line with name "f" and filename "a.jpg",
            // two CRLFs, the two bytes and CRLF, then --boundary-- and two CRLFs.
            ba.write("\r\n".getBytes());
            for (int i = 0; i < parts.size(); i++) {
                MultipartPart part = (MultipartPart)parts.elementAt(i);
                // No per-part Content-Type is written, and getBytes encodes names and values in
                // the platform default charset.
                ba.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.name + "\"").getBytes());
                if (part.data != null) {
                    ba.write(("; filename=\"" + part.value + "\"\r\n" + "\r\n").getBytes());
                    ba.write(part.data);
                    ba.write("\r\n".getBytes());
                } else {
                    ba.write(("\r\n\r\n" + part.value + "\r\n").getBytes());
                }
            }

            ba.write(("--" + boundary + "--" + "\r\n" + "\r\n").getBytes());
            ba.flush();
            data = ba.toByteArray();
        } catch (Exception ex) {
            Logger.describeError(ex, "MultiPartFormData", "getBytes");
        } finally {
            try {
                ba.close();
            } catch (Exception ex) {
            }
        }

        return data;
    }
}
