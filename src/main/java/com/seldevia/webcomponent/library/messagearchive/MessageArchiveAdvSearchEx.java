/*
 * Advanced search that supplies a default column set for message archive results before running
 * the inherited search.
 */
package com.seldevia.webcomponent.library.messagearchive;

import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.webcomponent.library.advsearch.AdvSearchEx;

public class MessageArchiveAdvSearchEx extends AdvSearchEx {

    public MessageArchiveAdvSearchEx() {
    }
    
    protected void doSearch() {
    	if (getSearchInfo() != null) {
	    	IDfSmartListDefinition slDef = getSearchInfo().getSmartListDefinition();
	    	// Defaults are added only when the smart list has no display attributes, so columns
	    	// already chosen are kept; a null search info skips this step, but the search still
	    	// runs.
	    	if (slDef.getDisplayAttributeCount() == 0) {
	    		int count = MESSAGE_ARCHIVE_DISPLAY_ATTRIBUTES.length;
	    		for (int i = 0; i < count; i++) {
	    			slDef.addDisplayAttribute(MESSAGE_ARCHIVE_DISPLAY_ATTRIBUTES[i]);
	    		}
	    	}
    	}
    	super.doSearch();
    }

    private static final String MESSAGE_ARCHIVE_DISPLAY_ATTRIBUTES[] = {
        "object_name", "score", "attachment_count", "messageData/fromAddress/friendly_name", "sent_date", "messageData/toAddress/friendly_name", "receive_date", "message_importance"    };

}
