package com.seldevia.webcomponent.library.actions;

import static com.seldevia.web.formext.action.ActionTestSupport.*;
import static org.junit.Assert.*;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import org.junit.After;
import org.junit.Test;

public class RemoteObjectPreconditionTest
{
    @After
    public void tearDown()
    {
        logout();
    }

    @Test
    public void objectsOfAnotherRepositoryAndReferencesAreRemote() throws Exception
    {
        Component caller = login("tuser1", "password");
        String local = newDocument(caller.getDfSession(), "local").getObjectId().getId();
        IDfSessionManager manager = SessionManagerHttpBinding.getSessionManager();
        manager.setIdentity("archive", new DfLoginInfo("tuser1", "password"));
        IDfSession archive = manager.getSession("archive");
        String remote = archive.getFolderByPath("/tuser1").getObjectId().getId();
        manager.release(archive);
        RemoteObjectPrecondition precondition = new RemoteObjectPrecondition();

        assertFalse(precondition.queryExecute("remote", config(), args("objectId", local), new Context(), caller));
        assertTrue(precondition.queryExecute("remote", config(), args("objectId", remote), new Context(), caller));
        assertTrue(precondition.queryExecute("remote", config(), args("objectId", local, "isReference", "true"), new Context(), caller));
    }
}
