/*
 * Handles login to a repository named in a search location string and rewrites that string when
 * login fails. The constructor parses the string into string arrays whose first element names a
 * source, kept in order in m_sources. getReferenceDocbase picks the repository to authenticate,
 * setAuthFailed strips it from the list, and onAuthenticationComplete turns what remains back into
 * a location string for the listener, alongside the original one.
 */
package com.seldevia.webcomponent.library.advsearch;

import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.client.search.IDfSearchSourceMap;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.search.SearchLocation;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.ArrayList;
import java.util.List;

/***************************************************************************
    CLASS: SourceStringAuthenticateLauncher
    DESC: Authentication launcher for the reference docbase of a
    location string.  Removes the reference docbase from the locations
    on auth failure, and reports the resulting locations to the listener.
***************************************************************************/

class SourceStringAuthenticateLauncher extends AuthenticateLauncher
{

    public SourceStringAuthenticateLauncher(String strInitialLocation, Component component, IAuthenticationListener listener, boolean bLoginCallbackOnSuccessOnly)
    {
        super(component, bLoginCallbackOnSuccessOnly);
        m_listener = listener;
        m_initialLocation = strInitialLocation;
        m_sources = new ArrayList(strInitialLocation.length());
        // Each parsed location is kept as the same array the parser returned, and later edits to
        // the list remove or add whole arrays.
        String locations[][] = SearchLocation.parseLocations(strInitialLocation);
        for (int i = 0; i < locations.length; i++)
        {
            String source[] = locations[i];
            m_sources.add(source);
        }

    }

    String getReferenceDocbase()
    {
        try
        {
            IDfSearchSourceMap map = getSourcesMap();
            for (int i = 0; i < m_sources.size(); i++)
            {
                String aSource[] = (String[])m_sources.get(i);
                IDfSearchSource searchSource = map.getSource(aSource[0]);
                // Only a source the map knows and whose type is 1 is chosen, and the first such
                // source in location order wins.
                if (searchSource == null || searchSource.getType() != 1)
                    continue;
                return searchSource.getName();
            }

            // With no matching source the session's current docbase is used, unless the location
            // string parsed to nothing, in which case null is returned.
            return m_sources.size() != 0 ? SessionManagerHttpBinding.getCurrentDocbase() : null;
        }
        catch (DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
    }

    void setAuthFailed(String refDoc)
    {
        // Walking backward lets remove(i) run without skipping entries: for [A, B, A] with refDoc
        // A, index 2 and then index 0 are removed, leaving [B].
        for (int i = m_sources.size() - 1; i >= 0; i--)
        {
            if (refDoc.equals(((String[])m_sources.get(i))[0]))
                m_sources.remove(i);
        }

        // If every location named the failed docbase, the current docbase with a null second
        // element is added, so the result still holds one location.
        if (m_sources.size() == 0)
        {
            String defaultSource[] = {
                SessionManagerHttpBinding.getCurrentDocbase(), null
            };
            m_sources.add(defaultSource);
        }
    }

    void onAuthenticationComplete(boolean bSucceeded)
    {
        String strNewLocations = getLocationsAsString();
        // The listener gets the original string and the one rebuilt from the list, which
        // setAuthFailed may have edited.
        m_listener.onAuthenticationComplete(bSucceeded, m_initialLocation, strNewLocations);
    }

    private String getLocationsAsString()
    {
        // Each row of the array is replaced by the stored array itself, so rows keep whatever
        // width parsing gave them.
        String locations[][] = new String[m_sources.size()][2];
        for (int i = 0; i < m_sources.size(); i++)
            locations[i] = (String[])(String[])m_sources.get(i);

        return SearchLocation.toLocationString(locations);
    }

    private IAuthenticationListener m_listener;
    private List m_sources;
    private String m_initialLocation;
}
