/*
 * Holds one part for MultipartBody: a field name, a value written as the filename when data is
 * set, and the raw bytes.
 */
package com.jalreren.s40.api;

final class MultipartPart {

    public String name;
    public String value;
    public byte data[];

    MultipartPart() {
        name = null;
        value = "";
        data = null;
    }
}
