/*
 * Builds an icon well from configuration and lets page controls change how it looks and which icon
 * is selected. On init the selected icon id is taken from the caller or from the configured
 * default, and the well is then created once from the config element, with one icon control per
 * iconwellicon child. The nested reader parses either the well element or a single icon element,
 * and the well-level reader lazily builds a list of icon readers. Clicking an icon stores its name
 * as the selection, and a refresh copies checkbox and dropdown values onto the well.
 */
package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.IconWell;
import com.seldevia.web.form.control.IconWellIcon;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.ArrayList;
import java.util.Iterator;

public class IconWellTest extends Component
{
	/**
	 * Name under which the icon well is both looked up and created, so every method here finds the
	 * same control.
	 */
	public static final String CONTROL_ICONWELL = "iconWell";

	/**
	 * Argument that carries the id of the selected icon; onInit fills it with a default and
	 * onClickIcon overwrites it.
	 */
	protected static final String PARAM_COMPONENT = "component";

    private static final String DEFAULT_ID = "defaultid";
    private static final String ICONWELL_ELEMENT_NAME = "iconwell";
    /**
     * Joined with '.' and ICONWELL_ELEMENT_NAME to give the config path
     * "component[id=iconwelltest].iconwell".
     */
    private static final String ICONWELL_TEST_COMPONENT = "component[id=iconwelltest]";
	
	
	/**
	 * Called when the component is being initialized.
     * this is called before it is rendered.
	 *
	 * @param args ArgumentList with argument information.
	 */
	public void onInit(ArgumentList args)
	{
	    // The default is added only when the caller passed no selection, and before super.onInit
	    // so the base component receives the completed arguments.
	    if (args.get(PARAM_COMPONENT) == null) 
	    {
	    	args.add(PARAM_COMPONENT, getDefaultId());
	    }

	    super.onInit(args);

	    // Runs after super.onInit; createIconWellControl relies on the lookup services the
	    // component provides.
	    createIconWellControl();
	}
	
	/**
	 * Reads the vertical, enabled, visible, align and border controls and copies each value onto
	 * the well; the controls must exist on the page or the casts and calls fail.
	 */
	public void onApplyRefresh(Control iconWell, ArgumentList args) 
	throws Exception	
	{
		System.out.println("...called onApplyRefresh");
	    IconWell method = (IconWell) getControl(CONTROL_ICONWELL, IconWell.class);
	    
	    Checkbox vertical = (Checkbox) getControl("vertical");
	    boolean isChecked = vertical.getValue();
	    // A checked box gives "vertical" and an unchecked one "horizontal", so the orientation is
	    // always set to one of these two.
	    if (isChecked)
	    {
	    	method.setRenderOrientation("vertical");
	    }
	    else
	    {
	    	method.setRenderOrientation("horizontal");
	    }
	    
	    Checkbox enabled = (Checkbox) getControl("enabled");
	    isChecked = enabled.getValue();
	    if (isChecked)
	    {
	    	method.setEnabled(true);
	    }
	    else
	    {
	    	method.setEnabled(false);
	    }	    
	    
	    Checkbox visible = (Checkbox) getControl("visible");
	    isChecked = visible.getValue();
	    if (isChecked)
	    {
	    	method.setVisible(true);
	    }
	    else
	    {
	    	method.setVisible(false);
	    }	       
	    
	    DropDownList align = (DropDownList) getControl("align", DropDownList.class);
	    String alignValue = (String)align.getValue();
    	// The dropdown's value is passed through unchanged, so its option values must be ones the
    	// well accepts as alignments.
    	method.setAlign(alignValue);
    	
	    Checkbox border = (Checkbox) getControl("border");
	    isChecked = border.getValue();
	    // The border is sent as a string: "3" when checked, "0" otherwise.
	    if (isChecked)
	    {
	    	method.setBorder("3");
	    }
	    else
	    {
	    	method.setBorder("0");	    	
	    }	    
	}

	public void onClickIcon(Control iconwellicon, ArgumentList args)
	{
		// setValue on the IconWell control set the selected icons id
		args.replace(PARAM_COMPONENT, iconwellicon.getName());
		
		// The argument was replaced first, so the well is given the clicked icon's name as its new
		// value.
		updateIconWellControl(args);
	}
	

	/**
	 * Returns the existing well if there is one; otherwise creates it and fills it from
	 * configuration.
	 */
	private IconWell createIconWellControl()
	{
		IconWell iconWell = (IconWell) getControl(CONTROL_ICONWELL);
		// Setup runs only when the plain lookup returns null, so repeated init calls do not add
		// the icons a second time.
		if (iconWell == null)
		{
	    	iconWell = (IconWell) getControl(CONTROL_ICONWELL, IconWell.class);
	    	
	    	// For example, this looks up "component[id=iconwelltest].iconwell" in the current
	    	// context.
	    	IConfigElement element = getConfigLookup().lookupElement(ICONWELL_TEST_COMPONENT + '.' + ICONWELL_ELEMENT_NAME, getContext());
    		IconWellConfigReader iconwell = new IconWellConfigReader(element);
    		iconWell.setNormalBgImage(iconwell.getNormalBgImage());
    		iconWell.setDisabledBgImage(iconwell.getDisabledBgImage());    		
    		iconWell.setSelectedBgImage(iconwell.getSelectedBgImage());
    		iconWell.setHighlightedBgImage(iconwell.getHighlightedBgImage());
    		// The configured default id becomes the well's initial selection.
    		iconWell.setValue(iconwell.getDefaultId());
    		
    		// The iterator is taken before the loop reuses the variable, so reassigning iconwell
    		// below does not affect the iteration.
    		Iterator iter = iconwell.getIconIterator();
    		while(iter.hasNext())
    		{
    			// From here on the variable holds one icon's reader, not the well's.
    			iconwell = (IconWellConfigReader)iter.next();
    			// Each icon control is created under its configured id, so a click later reports
    			// that id through getName.
    			IconWellIcon icon = (IconWellIcon)createControl(iconwell.getId(), 0, IconWellIcon.class);
    			// The label becomes the icon's value.
    			icon.setValue(iconwell.getLabel());
    			icon.setToolTip(iconwell.getToolTip());
    			icon.setIcon(iconwell.getIcon());
    			iconWell.addIconToWell(icon);
    		}
		}
	    return iconWell;
	}

	private void updateIconWellControl(ArgumentList args)
	{
	    // Assumes createIconWellControl has already run during init; the lookup is not
	    // null-checked.
	    IconWell  method = (IconWell) getControl(CONTROL_ICONWELL);
	    method.setValue(args.get(PARAM_COMPONENT));
		System.out.println("... Selected Icon: " + args.get(PARAM_COMPONENT));
	}
	
	/**
	 * Reads the defaultid child of the iconwell element; both elements must exist, since neither
	 * lookup result is checked for null.
	 */
	private String getDefaultId()
	{
		IConfigElement element = lookupElement(ICONWELL_ELEMENT_NAME);
		IConfigElement defaultElement = element.getChildElement(DEFAULT_ID);
		return defaultElement.getValue();
	}	


    /** a class to read data the ICONWELL_ELEMENT_NAME xml node. (or a sub node of <iconwellicon />)
     */
    private class IconWellConfigReader
    {
        /**
         * The element this reader parses; its name decides whether well data or icon data is read.
         */
        private IConfigElement m_configElement;

        /**
         * Stays null until the first getIconIterator call, which then builds and keeps the list.
         */
        private ArrayList 	m_icons = null;

        /**
         * An element named iconwellicon is parsed as a single icon; any other element is parsed as
         * the well itself.
         */
        public IconWellConfigReader(IConfigElement element)
        {
            m_configElement = element;

            //determine which method we want
            if (ICONWELLICON_ELEMENT_NAME.equals(m_configElement.getName()))
            {
            	setIconWellIconData();
            }
            else
            {
            	setIconWellConfigData();
            }
        }

    	public Iterator getIconIterator()
    	{
    		// The list is built once, and later calls return a fresh iterator over the same
    		// readers.
    		if(m_icons == null)
    		{
    			m_icons = new ArrayList();

    			Iterator configProperties = m_configElement.getChildElements(ICONWELLICON_ELEMENT_NAME);
   	            if (configProperties != null)
   	            {
   	            	while (configProperties.hasNext())
   	            	{
   	            		// Each child gets its own reader, whose constructor chooses the parsing
   	            		// branch from that child's name.
   	            		IconWellConfigReader iconwell = new IconWellConfigReader((IConfigElement)configProperties.next());
   	            		m_icons.add(iconwell);
   	            	}
   	            }
    		}
    		return m_icons.iterator();    		
    	}
    	
        public String getDisabledBgImage()
        {
        	return m_strDisabledBgImage;
        }
        
        public String getNormalBgImage()
        {
        	return m_strNormalBgImage;
        }
        
        public String getHighlightedBgImage()
        {
        	return m_strHighlightedBgImage;
        }
        
        public String getSelectedBgImage()
        {
        	return m_strSelectedBgImage;
        }
        
        public String getDefaultId()
        {
        	return m_strDefaultId;
        }        

        public String getId()
        {
        	return m_strComponent;
        }
        
        public String getLabel()
        {
        	return m_strLabel;
        }
        
        public String getIcon()
        {
        	return m_strIcon;
        }
        
        public String getToolTip()
        {
        	return m_strToolTip;
        }
        
        public IConfigElement getConfigElement()
        {
        	return m_configElement;
        }

        /**
         * These field initializers run before the constructor body, so they do not overwrite the
         * values set by the parsing methods.
         */
        private String m_strNormalBgImage = null;
        private String m_strSelectedBgImage = null;
        private String m_strHighlightedBgImage = null;
        private String m_strDisabledBgImage = null;
        private String m_strDefaultId = null;

        private static final String NORMAL_BG_IMAGE = "normalbgimage";
        private static final String SELECTED_IMAGE = "selectedbgimage";
        private static final String HIGHLIGHTED_IMAGE = "highlightedbgimage";
        private static final String DISABLED_IMAGE = "disabledbgimage";
        private static final String DEFAULT_ID = "defaultid";        
        private static final String ICONWELLICON_ELEMENT_NAME = "iconwellicon";
        private static final String ICONWELLICON_ID = "id";
        private static final String ICONWELLICON_LABEL = "label";
        private static final String ICONWELLICON_ICON = "icon";
        private static final String ICONWELLICON_TOOLTIP = "tooltip";

        
        /**
         * These are filled only in icon mode; in well mode they stay null, just as the background
         * and default fields stay null in icon mode.
         */
        private String m_strComponent = null;
        private String m_strLabel = null;
        private String m_strIcon = null;
        private String m_strToolTip = null;
        
        private void setIconWellConfigData()
        {
            // With no config element, all well-level fields remain null.
            if (m_configElement != null)
            {
            	m_strNormalBgImage = m_configElement.getChildValue(NORMAL_BG_IMAGE);
            	m_strSelectedBgImage = m_configElement.getChildValue(SELECTED_IMAGE);
            	m_strHighlightedBgImage = m_configElement.getChildValue(HIGHLIGHTED_IMAGE);
            	m_strDisabledBgImage = m_configElement.getChildValue(DISABLED_IMAGE);
            	m_strDefaultId = m_configElement.getChildValue(DEFAULT_ID);
            }
        }
        
        private void setIconWellIconData()
        {
        	m_strComponent = m_configElement.getChildValue(ICONWELLICON_ID);
        	// A missing or empty id, label or icon throws IllegalArgumentException, which escapes
        	// from the constructor and so also from getIconIterator.
        	if (m_strComponent == null || m_strComponent.length() == 0)
            {
        		throw new IllegalArgumentException("Icon must specify component id xml element!");
            }
        	m_strLabel = m_configElement.getChildValue(ICONWELLICON_LABEL);
        	if (m_strLabel == null || m_strLabel.length() == 0)
            {
        		throw new IllegalArgumentException("Icon must specify label xml element!");
            }
        	m_strIcon = m_configElement.getChildValue(ICONWELLICON_ICON);
        	if (m_strIcon == null || m_strIcon.length() == 0)
            {
        		throw new IllegalArgumentException("Icon must specify an incon xml element!");
            }
        	m_strToolTip = m_configElement.getChildValue(ICONWELLICON_TOOLTIP);
        	// For example, a label of "Home" with no tooltip element gives the tooltip "Home".
        	if (m_strToolTip == null || m_strToolTip.length() == 0)
        	{
        		m_strToolTip = m_strLabel;
        	}
        }
    }    
}
