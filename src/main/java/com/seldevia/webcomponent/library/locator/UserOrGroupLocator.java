/*
 * Locator for picking users or groups; it starts on the dm_user type and reads three visibility
 * flags from its configuration in processConfig. createQuery copies those flags into a new
 * UserOrGroupLocatorQuery, so the flags must be set before the query is created, and later changes
 * do not reach an existing query. Group filtering comes from a preset selector over dm_group
 * names, which yields nothing when no preset selection exists. processViewConfig picks view
 * definitions by server version and registers the matching set for the root, container and
 * flatlist views.
 */
package com.seldevia.webcomponent.library.locator;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.ObjectSelector;
import com.seldevia.web.preset.SelectionLookup;
import com.seldevia.web.preset.Selector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserOrGroupLocator extends ObjectLocator
{
    /**
     * The visibility flags default to false and change only in processConfig, and only when the
     * matching element is present.
     */
    private boolean m_fIsPrivateGroupVisible = false;
    private boolean m_fIsWorkQueueGroupVisible = false;

    private boolean m_bShowUnlistedUsers = false;

    public UserOrGroupLocator()
    {
    } // UserOrGroupLocator

    public void onInit(ArgumentList args)
    {
        // Set before super.onInit so the initial type is already in place while the parent
        // initialises.
        setInitialDocbaseType("dm_user");

        super.onInit(args);
    }

    protected LocatorQuery createQuery()
    {
        UserOrGroupLocatorQuery query = new UserOrGroupLocatorQuery();

        query.setPrivateGroupVisible(m_fIsPrivateGroupVisible);
        query.setWorkQueueGroupVisible(m_fIsWorkQueueGroupVisible);

        query.setShowUnlistedUsers(m_bShowUnlistedUsers);

        return query;
    }

    protected Selector getPresetSelector()
    {
        ObjectSelector selector;
        selector = new ObjectSelector(getConfigBasePath(), getPresetItemId(),
                getContext())
        {
            // Only the groups a preset selects limit the list: the system default list (every
            // group) would leave out the users who are in no group.
            public List<Entry> getSelection()
            {
                // An empty preset selection gives an empty list rather than the default one;
                // otherwise the ObjectSelector's own selection is used.
                if (new SelectionLookup(getConfigBasePath(), getPresetBasePath(), getPresetId(), getContext()).getSelection().isEmpty())
                    return new ArrayList<Entry>();
                return super.getSelection();
            }
        };

        // Since this is based on ObjectSelector, which is a generalized
        // locator, we must specify the default docbase type and the
        // attribute which this selector will reference. In this case,
        // these values are static.
        selector.setDocbaseType("dm_group");
        selector.setSelectAttr("group_name");

        return selector;
    }

    protected boolean getIsPrivateGroupVisible()
    {
        return m_fIsPrivateGroupVisible;
    }

    protected boolean getIsWorkQueueGroupVisible()
    {
        return m_fIsWorkQueueGroupVisible;
    }

    protected boolean getShowUnlistedUsers()
    {
        return m_bShowUnlistedUsers;
    }


    protected void processConfig()
    {
        super.processConfig();

        // For each of the three elements, a value equal to true in any letter case sets the flag,
        // any other value clears it, and an absent element leaves the flag unchanged.
        IConfigElement conf = lookupElement("privategroupvisible");
        if (conf != null)
        {
            String privGroupsFlag = conf.getValue();
            if (privGroupsFlag.equalsIgnoreCase("true") == true)
            {
                m_fIsPrivateGroupVisible = true;
            }
            else
            {
                m_fIsPrivateGroupVisible = false;
            }
        }

        conf = lookupElement("workqueuegroupvisible");
        if (conf != null)
        {
            String wqGroupsFlag = conf.getValue();
            if (wqGroupsFlag.equalsIgnoreCase("true") == true)
            {
                m_fIsWorkQueueGroupVisible = true;
            }
            else
            {
                m_fIsWorkQueueGroupVisible = false;
            }
        }

        conf = lookupElement("includeunlisted");
        if (conf != null)
        {
            String unlisted = conf.getValue();
            if (unlisted.equalsIgnoreCase("true") == true)
            {
                m_bShowUnlistedUsers = true;
            }
            else
            {
                m_bShowUnlistedUsers = false;
            }
        }
    }

    public void initControls()
    {
        // Forget the previously navigated container before the controls
        // are initialised.
        this.setPreviousContainerNavigated(null);

        super.initControls();
    }

    protected String getPresetItemId()
    {
        // Item id passed to the ObjectSelector in getPresetSelector.
        return "group_filter";
    }

    protected void processViewConfig()
    {
        /*
         * Must first check the docbase version to decide on exact set of views
         * which should be loaded.
         */
        String viewVersion = null;
        try
        {
            float docbaseVerFlt = 0;

            // Only the first three characters of the server version are parsed. A version starting
            // 5.3 gives 5.3 and selects the 5.0 views, and one starting 4.3 selects 4.x. A prefix
            // that is not a number ends in WrapperRuntimeException.
            String docbaseVersion = this.getDfSession().getServerVersion()
                    .substring(0, 3);

            try
            {
                docbaseVerFlt = Float.parseFloat(docbaseVersion);
            }
            catch (NumberFormatException nfex)
            {
                throw new WrapperRuntimeException(nfex.getLocalizedMessage());
            }

            if (docbaseVerFlt >= 5.0)
            {
                viewVersion = "5.0";
            }
            else
            {
                viewVersion = "4.x";
            }
        }
        catch (DfException dfex)
        {
            throw new WrapperRuntimeException(dfex);
        }

        IConfigElement conf = lookupElement("views");
        if (conf != null)
        {
            // Load the views appropriate for the version
            Iterator views = conf.getChildElements("view");
            while (views.hasNext())
            {
                IConfigElement viewConf = (IConfigElement) views.next();

                // A QueryFilterSets is built for every view, matched or not; a view without an
                // applyto attribute is never used.
                QueryFilterSets qfSet = new QueryFilterSets(viewConf);

                String applyToVer = viewConf.getAttributeValue("applyto");
                if ((applyToVer != null) && applyToVer.equals(viewVersion))
                {
                    // One set serves all three view keys; if several views match the version, the
                    // last one read wins.
                    m_hashViewDefs.put("root", qfSet);
                    m_hashViewDefs.put("container", qfSet);
                    m_hashViewDefs.put("flatlist", qfSet);
                }
            }
        }
    }
}
