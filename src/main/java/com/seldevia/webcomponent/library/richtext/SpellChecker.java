/*
 * Spell checker component whose init and request-update hooks only delegate to the base component
 * and add no behavior of their own.
 */
package com.seldevia.webcomponent.library.richtext;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;

public class SpellChecker extends Component
{

    public SpellChecker()
    {
    }

    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
    }

    public void updateStateFromRequest()
    {
        super.updateStateFromRequest();
    }

}
