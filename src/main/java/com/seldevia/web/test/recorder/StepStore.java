/*
 * Keeps one instance per client session in a TransientObjectWrapper attribute, created on first
 * access by getStore. Step class names keep their insertion order and duplicates, while component
 * ids go into a set so repeats collapse. Every static method synchronizes on the class. The
 * retrieve methods return new arrays, so later changes to the store do not change arrays already
 * handed out.
 */
package com.seldevia.web.test.recorder;

import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.formext.common.ClientSessionState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

//Session-scoped store of recorded step classes and collectable component ids
class StepStore
{
    private List<String> m_savedClasses = new ArrayList<String>();
    private Set<String> m_collectableComponent = new HashSet<String>();

    private static final String STEP_STORE = "recorderStepStore";

    private static synchronized StepStore getStore()
    {
        TransientObjectWrapper tWrapper = (TransientObjectWrapper)ClientSessionState.getAttribute(STEP_STORE);
        StepStore retVal = null;
        if(tWrapper != null)
            retVal = (StepStore)tWrapper.get();
        if(retVal == null)
        {
            retVal = new StepStore();
            ClientSessionState.setAttribute(STEP_STORE, new TransientObjectWrapper(retVal));
        }
        return retVal;
    }

    static synchronized void saveStepClass(String className)
    {
        // Null or empty names are skipped.
        if(className != null && className.length() > 0)
        {
            StepStore store = getStore();
            store.m_savedClasses.add(className);
        }
    }

    static synchronized void saveCollectableComponent(Set<String> componentIds)
    {
        // A null set throws NullPointerException before the store is fetched.
        Iterator<String> iter = componentIds.iterator();
        StepStore store = getStore();
        while(iter.hasNext())
            store.m_collectableComponent.add(iter.next());
    }

    static synchronized String[] retrieveAllStepClasses()
    {
        StepStore store = getStore();
        return store.m_savedClasses.toArray(new String[0]);
    }

    static synchronized String[] retrieveAllCollectableComponents()
    {
        StepStore store = getStore();
        // Set order is not insertion order, so the ids can come back in any order.
        return store.m_collectableComponent.toArray(new String[0]);
    }

    static synchronized void clear()
    {
        // Clears in place, so an instance handed out by getArchive also ends up empty.
        StepStore store = getStore();
        store.m_savedClasses.clear();
        store.m_collectableComponent.clear();
    }

    static synchronized Object getArchive()
    {
        return getStore();
    }

    static synchronized void restoreArchive(Object context)
    {
        // Anything that is not a StepStore, including null, throws IllegalStateException.
        if(context instanceof StepStore)
            ClientSessionState.setAttribute(STEP_STORE, new TransientObjectWrapper(context));
        else
            throw new IllegalStateException("StepStore.restore can't restore with the specified archive");
    }
}
