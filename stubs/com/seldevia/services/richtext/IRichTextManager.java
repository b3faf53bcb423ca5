// Stand-in for the rich text service library: finds and makes the rich text values of objects (kept as repository objects).
package com.seldevia.services.richtext;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IRichTextManager extends IDfService
{
    IRichText getRichText(String propertyName, IDfId objectId) throws DfException;

    IRichText createRichText(String propertyName, IDfSysObject object) throws DfException;
}
