/*
 * Finds the running MIDlet's entry among the numbered MIDlet-1, MIDlet-2, … attributes of its
 * application descriptor and returns it with name, 1-based index, suite name and vendor filled in.
 * findDescriptor drives the walk and parse turns one attribute value into a bare descriptor.
 * getAppProperty maps blank values to null, so a missing or empty attribute ends the walk.
 */
package napi;

import java.io.IOException;

import javax.microedition.midlet.MIDlet;

public final class AppDescriptor {
    private String name;
    private String className;
    private String displayName;
    private int index;
    private String vendor;
    
    private AppDescriptor() {
    }
    
    public final String getVendor() {
        return this.vendor;
    }
    
    public final int getIndex() {
        return this.index;
    }
    
    public final String getName() {
        return this.name;
    }
    
    public final String getDisplayName() {
        return this.displayName;
    }
    
    /**
     * Expects a comma-separated value with at least three fields, as in "Chat, /icon.png, a.Main",
     * which gives name "Chat" and className "a.Main"; only the first and third fields are stored.
     * Fewer than three fields returns null.
     */
    private static AppDescriptor parse(final String rawValue) {
        String[] fields;
        if ((fields = StringSplitter.split(rawValue, ',')) == null || fields.length <= 2) {
            return null;
        }
        final AppDescriptor desc;
        (desc = new AppDescriptor()).name = fields[0].trim();
        fields[1].trim();
        desc.className = fields[2].trim();
        return desc;
    }
    
    public static final AppDescriptor findDescriptor(final MIDlet midLet) throws IOException {
        AppDescriptor selected = null;
        final String className = midLet.getClass().getName();
        // Numbering starts at 1 and the walk stops at the first number without a usable entry, so
        // an entry after a gap is never read.
        int i = 1;
        while (true) {
            AppDescriptor desc;
            if ((desc = parse(getAppProperty(midLet, "MIDlet-" + i))) == null) {
                desc = null;
            }
            else {
                if (midLet.getClass().getName().equals(desc.className)) {
                    desc.index = i;
                    desc.displayName = getAppProperty(midLet, "MIDlet-Name");
                    desc.vendor = getAppProperty(midLet, "MIDlet-Vendor");
                    final String locale = System.getProperty("microedition.locale");
                    getAppProperty(midLet, "Nokia-MIDlet-Name-" + locale);
                    getAppProperty(midLet, "Nokia-MIDlet-" + i + "-" + locale);
                }
            }
            final AppDescriptor current = desc;
            if (current == null) {
                return selected;
            }
            // Each match overwrites selected, so the last matching entry before the gap wins; with
            // no match the result is null.
            if (current != null && className.equals(current.className)) {
                selected = current;
            }
            ++i;
        }
    }
    
    private static String getAppProperty(final MIDlet midLet, final String key) {
        String value = midLet.getAppProperty(key);
        if (StringUtil.isBlank(value)) {
            value = null;
        }
        return value;
    }
}
