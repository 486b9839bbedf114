/*
 * Phone number entry with a display name, an optional label, a number kept with a leading "+", and
 * a registered flag. Two entries are equal when their names or their numbers match through
 * AddressBookSynchronizer.numbersMatch.
 */
package com.jalreren.s40.sync;

public final class PhoneNumber extends SyncTask{

    private String name = null;
    private String label = null;
    private String number = null;
    private boolean registered = false;

    /**
     * The first argument is stored as the name, not the label, and the label stays null.
     */
    public PhoneNumber(String label, String number) {
        this(label, null, number);
    }

    protected PhoneNumber(String displayLabel, String shortName, String number) {
        name = displayLabel;
        label = shortName;
        setNumber(number);
    }

    /**
     * With name "555" and label "Work" this gives "Work: 555"; with an empty name it gives the
     * label; if both are null it gives "".
     */
    public final String toString() {
        String result = name;

        if (result == null || result.length() == 0) {
            result = label;
        } else if (label != null && label.length() > 0) {
            result = label + ": " + result;
        }

        if (result == null)
            result = "";
        return result;
    }

    public final String getName() {
        return name;
    }

    /**
     * For example, "4912" becomes "+4912", while null and "" are kept as they are.
     */
    protected final void setNumber(String number) {
        this.number = number;
        if (this.number != null) {
            if (this.number.length() > 0 && !this.number.startsWith("+"))
                this.number = "+" + this.number;
        }
    }

    protected final String getNumber() {
        return number;
    }

    protected final boolean isRegistered() {
        return registered;
    }

    protected final void setRegistered(boolean registered) {
        this.registered = registered;
    }

    /**
     * Names are compared first when this name is non-empty; the numbers are tried only if that
     * fails and this number is non-empty.
     */
    public final boolean equals(Object o) {
        boolean equal = false;
        if (o != null && (o instanceof PhoneNumber)) {
            if (name != null && name.length() > 0)
                equal = AddressBookSynchronizer.numbersMatch(name, ((PhoneNumber) o).name);

            if (!equal && number != null && number.length() > 0)
                equal = AddressBookSynchronizer.numbersMatch(number, ((PhoneNumber) o).number);
        }
        return equal;
    }
}
