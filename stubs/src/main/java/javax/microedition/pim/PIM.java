/*
 * Stand-in for JSR-75 javax.microedition.pim.PIM (the phone's contacts API, absent from
 * MicroEmulator 2.0.4). There is one contact list, "Contacts", kept in a text file (see
 * FileContactList for the file and the setting that names it); there are no event or to-do lists.
 */
package javax.microedition.pim;

public abstract class PIM {

	public static final int CONTACT_LIST = 1;
	public static final int READ_WRITE = 3;

	private static PIM instance;

	protected PIM() {
	}

	public static synchronized PIM getInstance() {
		if (instance == null) {
			instance = new PIM() {
				public String[] listPIMLists(int pimListType) {
					return pimListType == CONTACT_LIST ? new String[] { FileContactList.NAME } : new String[0];
				}

				public PIMList openPIMList(int pimListType, int mode) throws PIMException {
					return openPIMList(pimListType, mode, FileContactList.NAME);
				}

				// The mode is ignored, so any list opened here can be written, unlike a JSR-75
				// READ_ONLY list.
				public PIMList openPIMList(int pimListType, int mode, String name) throws PIMException {
					if (pimListType != CONTACT_LIST || !FileContactList.NAME.equals(name)) {
						throw new PIMException("no such list: " + pimListType + " " + name,
								PIMException.FEATURE_NOT_SUPPORTED);
					}
					return FileContactList.open();
				}
			};
		}
		return instance;
	}

	public abstract String[] listPIMLists(int pimListType);

	public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;

	public abstract PIMList openPIMList(int pimListType, int mode, String name) throws PIMException;
}
