/*
 * Declares a single accessor by which implementing classes supply an IDfTypedObject.
 */
package com.seldevia.webcomponent.admin.container;

import com.seldevia.fc.client.IDfTypedObject;

public interface ITypedObjectContainer
{

    IDfTypedObject getDfTypedObject();
    
} // end Interface ITypedObjectContainer
