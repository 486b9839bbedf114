package com.jalreren.s40.data.contacts;

/**
* Base contact list interface listener implementation. 
*/
public abstract class BaseContactListListener implements IContactListListener {

	/**
	 * Empty defaults let listeners override only the callbacks they need.
	 */
	public void onContactsUpdated() {
		// does nothing by default, child classes may override
	}

	public void onContactUpdated(IViberContact newContact) {
		// does nothing by default, child classes may override
	}
	
}
