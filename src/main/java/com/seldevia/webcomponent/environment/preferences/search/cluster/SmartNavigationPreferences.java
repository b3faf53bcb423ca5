/*
 * Runs the Smart Navigation preferences page: a list of cluster tree definitions, each with a
 * primary and a secondary strategy, enabled and disabled radios, and a panel toggled by a
 * more/less link. When the content clustering service is available, onInit fills the list and
 * radios from a lazily loaded SmartNavigationService; otherwise the cluster panel is hidden and
 * commit saves nothing. Click handlers add definitions, restore defaults and keep the enabled
 * radio's label listing the primary strategies in the list. onCommitChanges saves the enable flag
 * and definitions, or records an error key when the list is empty, and onRender shows that message
 * once.
 */
package com.seldevia.webcomponent.environment.preferences.search.cluster;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.cluster.ClusterStrategy;
import com.seldevia.web.formext.control.cluster.ClusterTreeDefinition;
import com.seldevia.web.formext.control.cluster.SmartNavigationService;
import com.seldevia.web.formext.control.cluster.SortableClusterTreeList;
import com.seldevia.web.formext.control.cluster.StrategySelector;
import com.seldevia.webcomponent.navigation.NavigationObservable;

import java.util.Iterator;
import java.util.List;

public class SmartNavigationPreferences extends Component
{
    public static final String PRIMARY_STRATEGY_SELECTOR_CONTROL = "primarystrategy";
    public static final String SECONDARY_STRATEGY_SELECTOR_CONTROL = "secondarystrategy";
    public static final String CLUSTER_TREE_LIST_CONTROL = "clustertreelist";
    public static final String CLUSTERING_CHECKBOX = "enableclusteringcheckbox";
    public static final String ADD_STRATEGY_BUTTON_CONTROL = "addstrategybutton";
    public static final String RESET_STRATEGY_BUTTON_CONTROL = "resetstrategybutton";
    public static final String CONTROL_PANEL_CLUSTER = "clusterpanel";
    public static final String CONTROL_PANEL_HIDE = "clusterhidepanel";
    public static final String CONTROL_RADIO_DISABLED = "disabledradio";
    public static final String CONTROL_RADIO_ENABLED = "enabledradio";
    public static final String CONTROL_BUTTON_MORELESS = "clustermorelessbutton";
    /**
     * Label control that onRender fills with the text for m_errorMsg.
     */
    public static final String CONTROL_PREF_ERROR_MSG = "errorcluster";
    public static final String LABEL_CHAR_BEGIN = "(";
    public static final String LABEL_CHAR_END = ")";
    public static final String LABEL_CHAR_SEPARATOR = ", ";
    public static final String FORMATTER_POSTFIX = "...)";
    /**
     * Created and loaded on first use by getSNService; being transient, it is null after the
     * component is serialized and is then rebuilt and reloaded.
     */
    private transient SmartNavigationService m_SNService;
    /**
     * Message key set by savePreference on failure; onRender turns it into text and then clears
     * it, so it shows for a single render.
     */
    private String m_errorMsg = null;

    public SmartNavigationPreferences() {
		//nothing
	}

    @Override
	public void onInit(ArgumentList args)
    {
        super.onInit(args);
        // show/hide Smart Navigation
        Panel panel = (Panel)getControl(CONTROL_PANEL_CLUSTER, Panel.class);
        if(SmartNavigationService.isContentClusteringServiceAvailable())
        {
	        panel.setVisible(true);
            // Preferences are read only when the service is available; otherwise the list and
            // radios keep their defaults.
            initializeControlsWithPreferences();
        }
        else
        {
            panel.setVisible(false);
        }
    }

    @Override
	public void onRender()
    {
        super.onRender();
        String msg = (m_errorMsg == null) ? null : getString(m_errorMsg);
        Label labelControl = (Label)getControl(CONTROL_PREF_ERROR_MSG, Label.class);
        // A null key gives a null label, which clears any earlier message.
        labelControl.setLabel(msg);
        // reset
        m_errorMsg = null;
    }

    public void onClickAddTree(Control control, ArgumentList args)
    {
        StrategySelector primaryStrategySelector = (StrategySelector)getControl(PRIMARY_STRATEGY_SELECTOR_CONTROL, StrategySelector.class);
        StrategySelector secondaryStrategySelector = (StrategySelector)getControl(SECONDARY_STRATEGY_SELECTOR_CONTROL, StrategySelector.class);
        SortableClusterTreeList clusterTreeList = (SortableClusterTreeList)getControl(CLUSTER_TREE_LIST_CONTROL, SortableClusterTreeList.class);
        ClusterStrategy primaryStrategy = primaryStrategySelector.getSelectedStrategy();
        ClusterStrategy secondaryStrategy = secondaryStrategySelector.getSelectedStrategy();
        ClusterTreeDefinition clusterTreeDef = new ClusterTreeDefinition();
        clusterTreeDef.setPrimaryStrategy(primaryStrategy);
        clusterTreeDef.setSecondaryStrategy(secondaryStrategy);
        // The two selectors' current choices form one new definition appended to the list; it is
        // not compared with existing entries here.
        clusterTreeList.addClusterTreeDefinition(clusterTreeDef);
    }

    public void onClickRestore(Control control, ArgumentList args)
    {
        SortableClusterTreeList clusterTreeList = (SortableClusterTreeList)getControl(CLUSTER_TREE_LIST_CONTROL, SortableClusterTreeList.class);
        // Resetting the service replaces its definitions, which are then copied into the list; the
        // enable flag is switched on and the radios, label and panel refreshed to match.
        getSNService().reset();
        clusterTreeList.setClusterTreeDefinitionList(getSNService().getClusterTreeDefinition());
        SmartNavigationService.setClusteringPreferenceEnable(true);
        updateRadioControlsWithPreferences();
    }

    public void onClickEnabled(Control control, ArgumentList args)
    {
        Link moreLinkControl = (Link)getControl(CONTROL_BUTTON_MORELESS, Link.class);
        if(moreLinkControl != null)
        {
            // Choosing "enabled" restores the "more" label and makes the link clickable again; the
            // strategy panel is not reopened.
            moreLinkControl.setLabel(getString("MSG_MORE"));
            moreLinkControl.setEnabled(true);
        }
        // Focus goes back to the clicked radio only when all accessibility features are on.
        if(AccessibilityService.isAllAccessibilitiesEnabled())
        {
            Radio radioControl = (Radio)getControl(CONTROL_RADIO_ENABLED, Radio.class);
            radioControl.setFocus();
        }
    }

    public void onClickDisabled(Control control, ArgumentList args)
    {
        Link moreLinkControl = (Link)getControl(CONTROL_BUTTON_MORELESS, Link.class);
        if(moreLinkControl != null)
        {
            moreLinkControl.setLabel(getString("MSG_MORE"));
            moreLinkControl.setEnabled(false);
        }
        // Disabling collapses the strategy panel and rebuilds the enabled label so it still lists
        // the current primary strategies.
        Panel panelControl = (Panel)getControl(CONTROL_PANEL_HIDE, Panel.class);
        if(panelControl != null) {
			panelControl.setVisible(false);
		}
        Radio radioControl = (Radio)getControl(CONTROL_RADIO_ENABLED, Radio.class);
        if(radioControl != null)
        {
            String strString = getSelectedStrategies();
            radioControl.setLabel(getString("MSG_RADIO_ENABLED", new String[] {
                strString
            }));
        }
        if(AccessibilityService.isAllAccessibilitiesEnabled())
        {
            Radio radioControl2 = (Radio)getControl(CONTROL_RADIO_DISABLED, Radio.class);
            radioControl2.setFocus();
        }
    }

    public void onClickEdit(Control control, ArgumentList args)
    {
        Panel panelControl = (Panel)getControl(CONTROL_PANEL_HIDE, Panel.class);
        if(panelControl != null)
        {
            Link moreLink = (Link)getControl(CONTROL_BUTTON_MORELESS, Link.class);
            // Toggles the panel: collapsing restores "more" and rebuilds the enabled label from
            // the list, expanding shows "less".
            if(panelControl.isVisible())
            {
                if(moreLink != null) {
					moreLink.setLabel(getString("MSG_MORE"));
				}
                panelControl.setVisible(false);
                Radio radioControl = (Radio)getControl(CONTROL_RADIO_ENABLED, Radio.class);
                if(radioControl != null)
                {
                    String strString = getSelectedStrategies();
                    radioControl.setLabel(getString("MSG_RADIO_ENABLED", new String[] {
                        strString
                    }));
                }
            } else
            {
                if(moreLink != null) {
					moreLink.setLabel(getString("MSG_LESS"));
				}
                panelControl.setVisible(true);
            }
        } else
        {
            throw new WrapperRuntimeException("Could not retrieve Cluster panel control");
        }
    }

    public boolean onCommitChanges()
    {
        boolean bReturn = true;
        if(SmartNavigationService.isContentClusteringServiceAvailable())
        {
	        // Observers are notified after the save attempt whether or not it succeeded; without
	        // the service, true is returned and nothing is saved.
	        bReturn = savePreference();
	        NavigationObservable.getObservable(this).notifyObservers();
        }
        return bReturn;
    }

    private void initializeControlsWithPreferences()
    {
        SortableClusterTreeList clusterTreeList = (SortableClusterTreeList)getControl(CLUSTER_TREE_LIST_CONTROL, SortableClusterTreeList.class);
        clusterTreeList.setClusterTreeDefinitionList(getSNService().getClusterTreeDefinition());
        updateRadioControlsWithPreferences();
    }

    private boolean savePreference()
    {
        boolean bReturn = true;
        SortableClusterTreeList clusterTreeList = (SortableClusterTreeList)getControl(CLUSTER_TREE_LIST_CONTROL, SortableClusterTreeList.class);
        Iterator clusterTreeDefiniitionsIt = clusterTreeList.getClusterTreeDefinitions();
        // An empty list is refused: false is returned, the error key is shown on the next render,
        // and the stored preference stays unchanged.
        if(!(clusterTreeDefiniitionsIt.hasNext()))
        {
            bReturn = false;
            m_errorMsg = "MSG_EMPTY_SELECTION";
        } else
        {
            Radio radioControl = (Radio)getControl(CONTROL_RADIO_DISABLED, Radio.class);
            // The disabled radio is checked first; when neither radio is set, the stored enable
            // flag is left as it was.
            if(radioControl.getValue())
            {
			    SmartNavigationService.setClusteringPreferenceEnable(false);
            }
            else
            {
                radioControl = (Radio)getControl(CONTROL_RADIO_ENABLED, Radio.class);
                if(radioControl.getValue())
                {
                    SmartNavigationService.setClusteringPreferenceEnable(true);
                }
            }
            // hasNext above took no element, so the service receives every definition from the
            // iterator before savePreference persists them.
            getSNService().setClusterTreeDefinition(clusterTreeDefiniitionsIt);
            getSNService().savePreference();
            bReturn = true;
        }
        return bReturn;
    }

    private SmartNavigationService getSNService()
    {
        if(m_SNService == null)
        {
            m_SNService = new SmartNavigationService(getContext());
            m_SNService.load();
        }
        return m_SNService;
    }

    private String getSelectedStrategies()
    {
        // Each list item is a String array whose second entry holds the strategies joined by ", ";
        // the text before the first separator is the primary strategy.
        List selectedStrategies = ((SortableClusterTreeList)getControl("clustertreelist", SortableClusterTreeList.class)).getItems();
        StringBuffer buffer = new StringBuffer(256);
        if(!(selectedStrategies.isEmpty()))
        {
            buffer.append("(");
            for(int i = 0; i < selectedStrategies.size(); i++)
            {
                String[] strategies = (String[]) selectedStrategies.get(i);

                // The entry must contain ", ", otherwise indexOf gives -1 and substring throws.
                // Example: items holding "Author, Date" and "Type, Size" give "(Author, Type)",
                // and an empty list gives "".
                String primaryStrategy = strategies[1].substring(0, strategies[1].indexOf(", "));
                if(i == 0)
                {
                    buffer.append(primaryStrategy);
                }
                else
                {
                    buffer.append(", ");
                    buffer.append(primaryStrategy);
                }
            }
            buffer.append(")");
        }
        return buffer.toString();
    }

    private void updateRadioControlsWithPreferences()
    {
        Boolean b = SmartNavigationService.isClusteringPreferenceEnabled();
        Radio enabledRadio = (Radio)getControl(CONTROL_RADIO_ENABLED, Radio.class);
        Radio disabledRadio = (Radio)getControl(CONTROL_RADIO_DISABLED, Radio.class);
        Link moreLink = (Link)getControl(CONTROL_BUTTON_MORELESS, Link.class);
        // A null flag counts as enabled; only an explicit false selects the disabled radio and
        // makes the more/less link unclickable.
        if((b != null) && (!b.booleanValue()))
        {
            enabledRadio.setValue(false);
            disabledRadio.setValue(true);
            moreLink.setLabel(getString("MSG_MORE"));
            moreLink.setEnabled(false);
        }
        else
        {
            enabledRadio.setValue(true);
            disabledRadio.setValue(false);
	        moreLink.setLabel(getString("MSG_MORE"));
    	    moreLink.setEnabled(true);
        }

        // update Enabled radio label with applied strategy
        String label = getSelectedStrategies();
        // The label is rebuilt from the list as it stands now, with the parenthesized primary
        // strategies as its one argument.
        enabledRadio.setLabel(getString("MSG_RADIO_ENABLED", new String[] {
            label
        }));

        // make sure hide panel is hidden
        Panel panelControl = (Panel)getControl(CONTROL_PANEL_HIDE, Panel.class);
        // The strategy panel always ends collapsed, matching the "more" label set above.
        if(panelControl != null) {
			panelControl.setVisible(false);
		}
    }
}
