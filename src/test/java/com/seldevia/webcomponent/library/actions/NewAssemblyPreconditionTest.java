/*
 * Builds a virtual document with one component and a plain document, then asks the new-assembly
 * precondition about each by object id alone, so the answer has to come from the stored structure
 * rather than from arguments.
 */
package com.seldevia.webcomponent.library.actions;

import static com.seldevia.web.formext.action.ActionTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

import org.junit.After;
import org.junit.Test;

/** A new assembly is offered for a virtual document with components, read from the repository. */
public class NewAssemblyPreconditionTest
{
    @After
    public void tearDown()
    {
        logout();
    }

    @Test
    public void offeredForADocumentWithComponentsOnly() throws Exception
    {
        Component caller = login("tuser1", "password");
        IDfSession session = caller.getDfSession();
        IDfSysObject root = newDocument(session, "assemblyroot");
        IDfVirtualDocument vdm = root.asVirtualDocument("CURRENT", false);
        // addNode puts the part under the root node, with null as the node to insert after, bound
        // to the part's CURRENT version through its chronicle id.
        vdm.addNode(vdm.getRootNode(), null, newDocument(session, "part").getChronicleId(), "CURRENT", false, false);
        // the component is the document's once it is saved (the document was marked virtual)
        root.fetch(null);
        root.save();
        // A document with no components gives the negative case.
        String plain = newDocument(session, "plain").getObjectId().getId();

        NewAssemblyPrecondition precondition = new NewAssemblyPrecondition();
        assertTrue(precondition.queryExecute("newassembly", config(), args("objectId", root.getObjectId().getId()), new Context(), caller));
        assertFalse(precondition.queryExecute("newassembly", config(), args("objectId", plain), new Context(), caller));
    }
}
