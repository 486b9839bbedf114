/*
 * Contact for one person, built either from a native address-book contact or from a single
 * registered number. Each number is a PhoneNumber whose name holds the raw number text;
 * markRegistered and unmarkRegistered flip its flag when an incoming PhoneNumber equals it. Reads
 * of the number list lock on this, since those marks can arrive from other threads. Equality needs
 * both the first numbers and the names to match.
 */
package com.jalreren.s40.sync;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.jalreren.s40.util.Logger;

public final class ViberContact implements Contact {

    /**
     * When built from a native contact, each entry has the raw text as its name, the label "", and
     * a null number until markRegistered copies one in.
     */
    private Vector phoneNumbers = new Vector(); // Of the PhoneNumber objects.
    /**
     * Set only after a successful copy, so later calls to cachePhoneNumbers return without reading
     * the native contact again.
     */
    private boolean numbersCached = false;
    private Image photo = null;
    private String photoUrl = null;
    private String name = null;
    private String sortName = null;
    /**
     * Filled by the first call to getFirstRegisteredNumber that finds a registered number. Neither
     * markRegistered nor unmarkRegistered clears it, so it keeps that first value.
     */
    private String cachedRegistered = null;
    private String lookupKey = null;

    /**
     * Construct a contact from a local contacts storage contact.
     */
    protected ViberContact(com.zentarel.client.model.Contact contact) {
        // Numbers are cached first because the sortName fallback below reads the first number.
        cachePhoneNumbers(contact);
        // The name tries the display name, then the first name, then the company; if all are
        // missing, getName falls back to the first number.
        name = getNativeDisplayName(contact);
        if (name == null)
            name = getCompanyName(contact);
        sortName = getNativeDisplayName(contact);
        if (sortName == null)
            sortName = getCompanyName(contact);
        if (sortName == null)
            sortName = getFirstNumber();

        if (contact != null) {
            try {
                if (contact.getPictureUrl() != null && contact.getPictureUrl().length()>0) {
                    photoUrl = "file:///"+contact.getPictureUrl().replace('\\', '/');
                }
            } catch (Exception e) {
                Logger.log("INFO", "ViberContact: getPhotoFromNativeContact: " + e);
            }
        }
    }

    /**
     * Construct a viber-only contact.
     */
    protected ViberContact(String displayName, String phoneNumber, String number) {
        // phoneNumber is both the name and the number, and the entry starts registered, so it
        // counts as a registered number right away.
        PhoneNumber addr = new PhoneNumber(phoneNumber, phoneNumber);
        addr.setRegistered(true);
        phoneNumbers.addElement(addr);
        if (displayName != null && displayName.length() > 0) {
            name = displayName;
            sortName = displayName;
        } else {
            name = phoneNumber;
            sortName = phoneNumber;
        }
    }

    /**
     * Runs under the lock on this. A null array returns without setting numbersCached, and an
     * exception is logged and keeps the earlier vector. In both cases a later call can try again.
     */
    private void cachePhoneNumbers(com.zentarel.client.model.Contact contact) {
        synchronized (this) {
            if (numbersCached || contact == null)
                return;
            try {
                com.zentarel.client.model.PhoneNumber[] al = contact.getNumbers();
                if (al == null)
                    return;
                Vector vectr = new Vector();
                for (int i = 0; i < al.length; i++) {
                    vectr.addElement(new PhoneNumber(al[i].getNumber(), "", null));
                }
                phoneNumbers = vectr;
                numbersCached = true;
            } catch (Exception e) {
                Logger.describeError(e, "ViberContact", "cachePhoneNumbers");
            }
        }
    }

    public final String getName() {
        return name != null ? name : getFirstNumber();
    }

    public final String getSortName() {
        return sortName;
    }

    /**
     * An empty display name falls back to the first name, and an empty first name becomes null, so
     * the caller can try the company next.
     */
    private static String getNativeDisplayName(com.zentarel.client.model.Contact nativeContact) {
        String dispName = nativeContact.getDisplayName();
        if (dispName == null || dispName.length() <= 0) {
            dispName = nativeContact.getFirstName();
            if (dispName != null && dispName.length() <= 0)
                dispName = null;
        }
        return dispName;
    }

    private String getCompanyName(com.zentarel.client.model.Contact nativeContact) {
        String companyName = null;
        try {
            synchronized (this) {
                companyName = nativeContact.getCompany();
            }
        } catch (Exception e) {
            Logger.describeError(e, "ViberContact", "getCompanyName");
        }
        return companyName;
    }

    /**
     * Every unregistered entry that equals addr is marked and takes addr's "+"-prefixed number, so
     * more than one entry can change. Returns true if at least one did.
     */
    protected final boolean markRegistered(PhoneNumber addr) {
        boolean result = false;

        if (addr != null) {
            synchronized (this) {
                for (int i = 0; i < phoneNumbers.size(); i++) {
                    PhoneNumber addr2 = (PhoneNumber) phoneNumbers.elementAt(i);
                    if (!addr2.isRegistered() && addr2.equals(addr)) {
                        addr2.setRegistered(true);
                        addr2.setNumber(addr.getNumber());
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * The reverse of markRegistered: matching registered entries lose their number, so later
     * matches on them compare by name only.
     */
    protected final boolean unmarkRegistered(PhoneNumber addr) {
        boolean result = false;

        if (addr != null) {
            synchronized (this) {
                for (int i = 0; i < phoneNumbers.size(); i++) {
                    PhoneNumber addr2 = (PhoneNumber) phoneNumbers.elementAt(i);
                    if (addr2.isRegistered() && addr2.equals(addr)) {
                        addr2.setRegistered(false);
                        addr2.setNumber(null);
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * True as soon as any entry is registered; false for a contact with no numbers.
     */
    public final boolean hasRegisteredNumber() {
        boolean result = false;

        synchronized (this) {
            for (int i = 0; i < phoneNumbers.size(); i++) {
                PhoneNumber addr = (PhoneNumber) phoneNumbers.elementAt(i);
                if (addr.isRegistered()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public final Image getPhoto() {
        return photo;
    }

    public final void setPhoto(Image photo) {
        this.photo = photo;
    }

    /**
     * Returns the raw text of the first entry, or null when there are no numbers.
     */
    private String getFirstNumber() {
        String phoneNumber = null;

        synchronized (this) {
            if (!phoneNumbers.isEmpty())
                phoneNumber = ((PhoneNumber) phoneNumbers.elementAt(0)).getName();
        }

        return phoneNumber;
    }

    /**
     * Returns the raw number text of every entry, in list order; an empty contact gives an empty
     * array.
     */
    public final String[] getPhoneNumbers() {
        String[] result;

        synchronized (this) {
            result = new String[phoneNumbers.size()];
            for (int i = 0; i < phoneNumbers.size(); i++) {
                result[i] = ((PhoneNumber) phoneNumbers.elementAt(i)).getName();
            }
        }

        return result;
    }

    public final boolean hasNumbers() {
        synchronized (this) {
            return !phoneNumbers.isEmpty();
        }
    }

    /**
     * Compares against the raw text of each entry through numbersMatch; null or empty input
     * returns false.
     */
    protected final boolean containsNumber(String phoneNumber) {
        boolean contains = false;

        if (phoneNumber != null && phoneNumber.length() > 0) {
            synchronized (this) {
                for (int i = 0; i < phoneNumbers.size(); i++) {
                    if (AddressBookSynchronizer.numbersMatch(phoneNumber, ((PhoneNumber) phoneNumbers.elementAt(i)).getName())) {
                        contains = true;
                        break;
                    }
                }
            }
        }

        return contains;
    }

    public final Vector getRegisteredNumbers() {
        return getNumbersByRegistration(true);
    }

    public final Vector getUnregisteredNumbers() {
        return getNumbersByRegistration(false);
    }

    /**
     * The result is a new Vector holding the contact's own PhoneNumber objects, so changing their
     * flags changes this contact.
     */
    private Vector getNumbersByRegistration(boolean registered) {
        Vector result = new Vector();

        synchronized (this) {
            for (int i = 0; i < phoneNumbers.size(); i++) {
                PhoneNumber addr = (PhoneNumber) phoneNumbers.elementAt(i);
                if (addr.isRegistered() == registered)
                    result.addElement(addr);
            }
        }

        return result;
    }

    /**
     * For entries "111" (unregistered) and "222" (registered) this returns "222" and keeps it.
     * With no registered entry it returns null and checks again on the next call.
     */
    public final String getFirstRegisteredNumber() {
        if (cachedRegistered == null) {
            Vector numbers = getNumbersByRegistration(true);
            cachedRegistered = numbers.size() > 0 ? ((PhoneNumber) numbers.elementAt(0)).getName() : null;
        }
        return cachedRegistered;
    }

    public final String toString() {
        return getName();
    }

    /**
     * Compares the first registered numbers (or the first numbers) and the names.
     */
    public final boolean equals(Object obj) {
        boolean equal = false;

        if (obj instanceof ViberContact) {
            ViberContact contact = (ViberContact) obj;
            // If both contacts have a registered number, the first registered numbers are
            // compared, otherwise the first numbers; either comparison ignores case. Contacts
            // "Ann" and "ann", both first registered on "+1555", are equal.
            equal =  /* Compare numbers here. */
                    (hasRegisteredNumber() && contact.hasRegisteredNumber()
                    ? contact.getFirstRegisteredNumber() != null
                    && contact.getFirstRegisteredNumber().equalsIgnoreCase(getFirstRegisteredNumber())
                    : contact.getFirstNumber() != null
                    && contact.getFirstNumber().equalsIgnoreCase(getFirstNumber()));

            // Compare names here.
            equal = equal & contact.getName() != null
                    && contact.getName().equalsIgnoreCase(getName());
        }

        return equal;
    }

    /**
     * The key is only stored here, and nothing in this class reads it.
     */
    public final void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public final String getLookupKey() {
        return lookupKey;
    }

    public final String getPhotoUrl() {
        return photoUrl;
    }

    public final void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
