/*
 * Finds the application-descriptor entry for the running MIDlet and collects its display data.
 * find walks the numbered MIDlet-1, MIDlet-2, … attributes in order and parses each with
 * parseEntry. For the entry whose class name matches the running MIDlet, it also fills in the
 * index, suite name, vendor and badge flag. readProperty handles every attribute lookup and turns
 * values that CommonUtil.isBlank reports into null.
 */
package app;

import javax.microedition.midlet.MIDlet;

public final class AppDescriptor {
    private int index;
    private String label;
    private String className;
    private String name;
    private String vendor;
    private boolean badgeUpdate;

    private AppDescriptor() {
    }

    public final String getVendor() {
        return this.vendor;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isBadgeUpdate() {
        return this.badgeUpdate;
    }

    /**
     * A MIDlet-n value must split into at least three comma-separated fields. The first field
     * becomes the label and the third the class name, each trimmed, so "Mail, /m.png, app.Mail"
     * gives label "Mail" and class "app.Mail".
     */
    private static AppDescriptor parseEntry(String raw) {
        String[] arr = Node.split(raw, ',');
        if (arr == null || arr.length <= 2) {
            return null;
        }
        AppDescriptor d = new AppDescriptor();
        d.label = arr[0].trim();
        String ver = arr[1].trim();
        d.className = arr[2].trim();
        return d;
    }

    public static final AppDescriptor find(MIDlet midlet) {
        int i = 1;
        AppDescriptor result = null;
        String name = midlet.getClass().getName();
        // The scan stops at the first index whose attribute is missing or has too few fields, so a
        // gap in the numbering ends it. If several entries name the same class, the last one wins.
        while (true) {
            MIDlet current = midlet;
            int idx = i;
            String prop = readProperty(current, new StringBuffer("MIDlet-").append(idx).toString());
            AppDescriptor entry;
            AppDescriptor parsed;
            if ((parsed = parseEntry(prop)) == null) {
                parsed = null;
            } else {
                AppDescriptor target;
                String value;
                String locale;
                if (midlet.getClass().getName().equals(parsed.className)) {
                    target = parsed;
                    idx = i;
                    target.index = idx;
                    String val;
                    val = readProperty(midlet, "MIDlet-Name");
                    target.name = val;
                    val = readProperty(midlet, "MIDlet-Vendor");
                    target.vendor = val;
                    String suffix;
                    locale = System.getProperty("microedition.locale");
                    suffix = readProperty(midlet, new StringBuffer("Nokia-MIDlet-Name-").append(locale).toString());
                    suffix = readProperty(midlet, new StringBuffer("Nokia-MIDlet-").append(idx).append("-").append(locale).toString());
                    value = readProperty(midlet, "Nokia-MIDlet-nna-badge-update");
                    target = parsed;
                    // Only the exact, case-sensitive value "true" turns badge updates on; any
                    // other value, or an absent attribute, leaves them off.
                    if (value != null && ListCursor.equalsObj("true", value)) {
                        target.badgeUpdate = true;
                    } else {
                        target.badgeUpdate = false;
                    }
                }
            }
            entry = parsed;
            if (parsed == null) {
                return result;
            }
            if (entry != null && name.equals(entry.className)) {
                result = entry;
            }
            i++;
        }
    }

    private static String readProperty(MIDlet midlet, String key) {
        String val = midlet.getAppProperty(key);
        if (CommonUtil.isBlank(val)) {
            val = null;
        }
        return val;
    }
}
