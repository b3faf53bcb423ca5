/*
 * Search component that removes three content attributes from the mandatory attribute list before
 * the base search sets up its attributes.
 */
package com.seldevia.webcomponent.library.messagearchive;

import com.seldevia.webcomponent.library.search.Search60;

import java.util.List;

public class MessageArchiveSearch60 extends Search60 {

	public MessageArchiveSearch60() {
	}


	@Override
	protected void initAttributes()
	{
	    List arlVisibleAttributes;
	    arlVisibleAttributes = getAttributesManager().getMandatory();
	    arlVisibleAttributes.remove("r_content_size");
	    arlVisibleAttributes.remove("r_full_content_size");
	    arlVisibleAttributes.remove("i_content_id");
	    getAttributesManager().setMandatory(arlVisibleAttributes);
	    
	    // The base setup runs last, so it sees the list without the content-size and content-id
	    // attributes.
	    super.initAttributes();
	}
}
