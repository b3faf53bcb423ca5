/*
 * Provides a string input control for choosing a repository, and reacts when a new one is
 * selected. The names offered come from the visible repository service, or from the docbroker's
 * docbase map when that service lists none. On selection, a connected repository becomes the
 * current one and the form is asked to refresh; otherwise the form is asked to authenticate. The
 * nested class holds a locale-sorted copy of the docbroker names for up to one minute.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfDocbaseMap;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.StringInputControl;
import com.seldevia.web.formext.repository.Repository;
import com.seldevia.web.formext.repository.VisibleRepositoryService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.text.Collator;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DocbaseSelector extends StringInputControl
{
    /**
     * Caches docbroker names sorted by locale, along with the time they were last read.
     */
    static class CachedDocbaseList
    {

        public String m_collatedDocbaseNames[];
        public long m_lastUpdate;

        public CachedDocbaseList()
        {
            m_collatedDocbaseNames = null;
            m_lastUpdate = 0L;
        }

        public String[] getDocbaseNames(Locale loc)
            throws DfException
        {
            long now = System.currentTimeMillis();
            long interval = now - m_lastUpdate;
            // Reloads when more than 60000 ms have passed, or when the clock moved backwards. The
            // first call always reloads, because m_lastUpdate starts at 0.
            if(interval < 0L || interval > 60000L)
            {
                IDfDocbaseMap map = SessionManagerHttpBinding.getDocbrokerClient().getDocbaseMap();
                int numDocbases = map.getDocbaseCount();
                String names[] = new String[numDocbases];
                for(int i = 0; i < numDocbases; i++)
                    names[i] = map.getDocbaseName(i);

                Collator collator = Collator.getInstance(loc);
                // Strength 1 is Collator.SECONDARY, so case differences are ignored while accent
                // differences still affect the order.
                collator.setStrength(1);
                Arrays.sort(names, collator);
                m_collatedDocbaseNames = names;
                m_lastUpdate = System.currentTimeMillis();
            }
            return m_collatedDocbaseNames;
        }
    }


    public static final String EVENT_ONSELECT = "onselect";
    public static final String SELECT_REPOSITORY_OPTION = "__Select_Repository__";
    protected static final int DOCBASE_MAP_TIMEOUT = 60000;
    protected static final String s_strEventNames[];

    /**
     * Routes the control's own "onselect" event to onSelect.
     */
    public DocbaseSelector()
    {
        setEventHandler("onselect", "onSelect", this);
    }

    public String[] getAvailableDocbases()
    {
        String names[] = null;
        try
        {
            // Names come from the visible repository list in its own order. Only an empty list
            // falls back to the docbroker map, and those names are not sorted here.
            List repositories = VisibleRepositoryService.getInstance().getVisibleRepositories(true);
            if(repositories.size() == 0)
            {
                // no visible repositories: fall back to the docbroker's docbase map
                IDfDocbaseMap map = SessionManagerHttpBinding.getDocbrokerClient().getDocbaseMap();
                int numDocbases = map.getDocbaseCount();
                names = new String[numDocbases];
                for(int i = 0; i < numDocbases; i++)
                    names[i] = map.getDocbaseName(i);

            } else
            {
                names = new String[repositories.size()];
                Iterator iter = repositories.iterator();
                for(int i = 0; i < repositories.size(); i++)
                    names[i] = ((Repository)iter.next()).getRepositoryName();

            }
        }
        catch(DfException ex)
        {
            throw new WrapperRuntimeException("Cannot get docbase map!", ex);
        }
        return names;
    }

    /**
     * Adds "onselect" to the event names declared by the parent control.
     */
    public String[] getEventNames()
    {
        return Util.concatarray(super.getEventNames(), s_strEventNames);
    }

    public void onSelect(DocbaseSelector comp, ArgumentList args)
    {
        String newDocbase = comp.getValue();
        // A repository that already has a connection becomes current, and "onRequestRefresh" is
        // fired with its name under "Docbase". Any other repository fires
        // "onRequestAuthentication" with the name under "docbase", in lower case.
        if(SessionManagerHttpBinding.isConnectedToDocbase(newDocbase))
        {
            SessionManagerHttpBinding.setCurrentDocbase(newDocbase);
            ArgumentList newArgs = new ArgumentList();
            newArgs.add("Docbase", newDocbase);
            getForm().fireEvent("onRequestRefresh", newArgs);
        } else
        {
            ArgumentList newArgs = new ArgumentList();
            newArgs.add("docbase", newDocbase);
            getForm().fireEvent("onRequestAuthentication", newArgs);
        }
    }

    static 
    {
        s_strEventNames = (new String[] {
            "onselect"
        });
    }
}
