/*
 * Locator that chooses its view definition by the repository server version. processViewConfig
 * reduces the server's version to "5.0" (5 or above) or "4.x". It then registers each configured
 * view whose applyto attribute equals that label under the root, container and flatlist keys of
 * m_hashViewDefs.
 */
package com.seldevia.webcomponent.admin.group;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.locator.QueryFilterSets;
import com.seldevia.webcomponent.library.locator.UserOrGroupLocator;

import java.util.Iterator;

public class UserOrGroupMemberLocator extends UserOrGroupLocator
{

    public UserOrGroupMemberLocator()
    {
    }

    protected void processViewConfig()
    {
        String serverVersion = null;
        try
        {
            IDfSession session = getDfSession();
            serverVersion = session.getServerVersion();
            // Only the leading three characters are parsed. For example, "5.3..." gives 5.3, which
            // maps to "5.0", and anything below 5 maps to "4.x".
            serverVersion = serverVersion.substring(0, 3);
            float version = 0.0F;
            try
            {
                Float f = Float.valueOf(serverVersion);
                version = f.floatValue();
            }
            catch(NumberFormatException e)
            {
                throw new WrapperRuntimeException(e.getLocalizedMessage());
            }
            if(version >= 5F)
                serverVersion = "5.0";
            else
                serverVersion = "4.x";
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
        IConfigElement viewDefsElement = lookupElement("views");
        if(viewDefsElement != null)
        {
            for(Iterator viewElements = viewDefsElement.getChildElements("view"); viewElements.hasNext();)
            {
                IConfigElement viewDefinitionXML = (IConfigElement)viewElements.next();
                // A filter set is built for every view element, but only matching ones are stored.
                // If several views match, the last one wins; if none match, this method leaves the
                // three keys untouched.
                QueryFilterSets queryFilters = new QueryFilterSets(viewDefinitionXML);
                String applyTo = viewDefinitionXML.getAttributeValue("applyto");
                if(applyTo != null && applyTo.equals(serverVersion))
                {
                    m_hashViewDefs.put("root", queryFilters);
                    m_hashViewDefs.put("container", queryFilters);
                    m_hashViewDefs.put("flatlist", queryFilters);
                }
            }

        }
    }
}
