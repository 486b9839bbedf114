/*
 * Reacts to call status changes by status code, acting only on the conversation view.
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.service.CallListener;

/**
 * Listener of call status changes.
 */
final class SoftKeyListener implements CallListener {    
        private final ConversationPresenter presenter;
        
        SoftKeyListener(ConversationPresenter presenter) {
            this.presenter = presenter;        
        }
        
		public void onCallStatus(int status) {
			// Status 6 disables the category bar of the conversation screen, and status 4 only
			// calls getView. Statuses 1, 2, 3 and 5 and any unlisted value do nothing here.
			switch (status) {
				case 1:
	            case 2:
	            case 3:
	            	break;
	            case 4:
	            	ConversationPresenter.getView(presenter);
	            	break;
	            case 5:
	            	break;
	            case 6:
	            	ConversationPresenter.getView(presenter);
	                ConversationPresenter.getView(presenter).getScreen().disableCategoryBar();
	                break;
				default:
				  break;
	        }					
		}    	       
}
