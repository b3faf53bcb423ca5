package com.seldevia.webcomponent.navigation.index;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;

/**
 * A class for the Index shipped with this component.
 *  
 */
public class Index extends Component
{
    /* (non-Javadoc)
     * @see com.seldevia.web.formext.component.Component#onInit(com.seldevia.web.common.ArgumentList)
     */
    public void onInit(ArgumentList args)
    {
		// Only delegates to the base component initialization; no behaviour is added here.
		super.onInit(args);
    }
}
