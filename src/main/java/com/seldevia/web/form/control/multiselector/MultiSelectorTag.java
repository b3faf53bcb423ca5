/*
 * Renders a JSP tag as a dual-list picker: items on the left, chosen items on the right,
 * add/remove buttons between them and up/down buttons for reordering. Tag attributes are stored as
 * raw strings by the setters, then copied onto a MultiSelector control in setControlProperties.
 * renderEnd later draws the HTML table through child label, list box, hidden, image and button
 * tags bound to that control's sub-controls by name. It then emits JavaScript that moves options
 * between the two lists and rewrites a hidden field after each change, so that the server can read
 * the chosen list from the submitted form.
 */
package com.seldevia.web.form.control.multiselector;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.ButtonTag;
import com.seldevia.web.form.control.HiddenTag;
import com.seldevia.web.form.control.ImageTag;
import com.seldevia.web.form.control.LabelTag;
import com.seldevia.web.form.control.ListBoxTag;
import com.seldevia.web.test.recorder.TestStepRecorder;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * JSP tag for the MultiSelector control. The setters must run before setControlProperties, and
 * setControlProperties must run before renderEnd, because renderEnd reads only the configured
 * control returned by getControl.
 */
public class MultiSelectorTag extends ControlTag
{
    //--------------------------------------------------------------------------
    // private constants
    //--------------------------------------------------------------------------
    private static final String EVENT_ONLICK = "_onClick";
    /**
     * Enabled/disabled image pairs for the four buttons. Each pair is passed to a ButtonTag as src
     * and srcdisabled after getButtonImageSrc prefixes the folder.
     */
    private static final String BTN_UP_ENABLED_IMAGE       = "btn_up.gif";
    private static final String BTN_UP_DISABLED_IMAGE      = "btn_up_off.gif";
    private static final String BTN_DOWN_ENABLED_IMAGE     = "btn_down.gif";
    private static final String BTN_DOWN_DISABLED_IMAGE    = "btn_down_off.gif";
    private static final String BTN_ADD_ENABLED_IMAGE      = "btn_add.gif";
    private static final String BTN_ADD_DISABLED_IMAGE     = "btn_add_off.gif";
    private static final String BTN_REMOVE_ENABLED_IMAGE   = "btn_remove.gif";
    private static final String BTN_REMOVE_DISABLED_IMAGE  = "btn_remove_off.gif";

    //--------------------------------------------------------------------------
    // private variables
    //--------------------------------------------------------------------------
    private String m_strOnclick = null;
    /**
     * Encoded item list, decoded by MultiSelectorUtil.decodeItemList before it reaches the
     * control.
     */
    private String m_strItems = null;
    private String m_strSelectedItems = null;
    private String m_strItemsLabel = null;
    private String m_strItemsNlsid = null;
    private String m_strSelectedItemsLabel = null;
    private String m_strSelectedItemsNlsid = null;
    /**
     * Size and the other strings up to m_strWidth are passed to the control unparsed; only the
     * multiselect and ordering flags are converted to Boolean.
     */
    private String m_strSize = null;
    private String m_strMultiSelect = null;
    /**
     * Default folder used by getButtonImageSrc when the attribute is not given; release sets it to
     * null, after which image paths are bare file names until the attribute is set again.
     */
    private String m_strButtonImageFolder = "images/button";
    private String m_strButtonWidth  = null;
    private String m_strButtonHeight = null;
    /**
     * Default CSS class for the buttons, also set to null by release.
     */
    private String m_strButtonCssClass = "buttonLink";
    private String m_strButtonCssStyle = null;
    private String m_strListBoxCssClass = null;
    private String m_strListBoxCssStyle = null;
    private String m_strDisabledClass = null;
    private String m_strDisabledStyle = null;
    private String m_strWidth = null;
    private String m_strOrderingEnabled = null;
    private String m_strLabelCssClass = null;

    /**
     * Single bundle shared by all instances; it supplies the localized alert prefixes used by the
     * add and remove scripts.
     */
    private static NlsResourceBundle resourceBundle =
       new NlsResourceBundle( "com.seldevia.web.form.control.multiselector.MultiSelectorNlsProp" );

    //--------------------------------------------------------------------------
    // public overrides
    //--------------------------------------------------------------------------
    public void release()
    {
        // The parent's state is released first, then every attribute of this tag is reset to null,
        // so a reused tag instance does not carry values into its next use.
        super.release();

        m_strOnclick           = null;
        m_strItems             = null;
        m_strSelectedItems     = null;
        m_strItemsLabel        = null;
        m_strSelectedItemsLabel = null;
        m_strItemsNlsid        = null;
        m_strSelectedItemsNlsid = null;
        m_strSize              = null;
        m_strMultiSelect       = null;
        // These two fields go to null here rather than back to their initial values.
        m_strButtonImageFolder = null;
        m_strButtonWidth       = null;
        m_strButtonHeight      = null;
        m_strButtonCssClass    = null;
        m_strButtonCssStyle    = null;
        m_strListBoxCssClass   = null;
        m_strListBoxCssStyle   = null;
        m_strDisabledClass     = null;
        m_strDisabledStyle     = null;
        m_strWidth             = null;
        m_strOrderingEnabled   = null;
        m_strLabelCssClass     = null;
    }

    //--------------------------------------------------------------------------
    // public setters
    //--------------------------------------------------------------------------

    /**
     * Set event handler for onclick event
     * @exposedapi
     */
    public void setOnclick(String strOnclick)
    {
        m_strOnclick = strOnclick;
    }

    /**
     * Set items
     * @exposedapi
     */
    public void setItems(String strItems)
    {
        m_strItems = strItems;
    }

    /**
     * Set selecteditems
     * @exposedapi
     */
    public void setSelecteditems(String strSelectedItems)
    {
        m_strSelectedItems = strSelectedItems;
    }

    /**
     * Set items label
     * @exposedapi
     */
    public void setItemslabel(String strItemsLabel)
    {
        m_strItemsLabel = strItemsLabel;
    }

    /**
     * Set items nlsid
     * @exposedapi
     */
    public void setItemsnlsid(String strItemsNlsid)
    {
        m_strItemsNlsid = strItemsNlsid;
    }

    /**
     * @exposedapi
     */
    public String getItemsnlsid()
    {
        return m_strItemsNlsid;
    }

    /**
     * Set selected items label
     * @exposedapi
     */
    public void setSelecteditemslabel(String strSelectedItemsLabel)
    {
        m_strSelectedItemsLabel = strSelectedItemsLabel;
    }

    /**
     * Set selected items nlsid
     * @exposedapi
     */
    public void setSelecteditemsnlsid(String strSelectedItemsNlsid)
    {
        m_strSelectedItemsNlsid = strSelectedItemsNlsid;
    }

    /**
     * @exposedapi
     */
    public String getSelecteditemsnlsid()
    {
        return m_strSelectedItemsNlsid;
    }

    /**
     * Set size
     * @exposedapi
     */
    public void setSize( String strSize )
    {
    	m_strSize = strSize;
    }

    /**
     * @exposedapi
     */
    public String getMultiselect()
    {
        return m_strMultiSelect;
    }

    /**
     * Set multiselect
     * @exposedapi
     */
    public void setMultiselect(String strMultiSelect)
    {
        m_strMultiSelect = strMultiSelect;
    }

    /**
     * Set button image folder
     * @exposedapi
     */
    public void setButtonimagefolder( String strButtonImageFolder )
    {
        m_strButtonImageFolder = strButtonImageFolder;
    }

    /**
     * Set button width
     * @exposedapi
     */
    public void setButtonwidth( String strButtonWidth )
    {
        m_strButtonWidth = strButtonWidth;
    }

    /**
     * Set button height
     * @exposedapi
     */
    public void setButtonheight( String strButtonHeight )
    {
        m_strButtonHeight = strButtonHeight;
    }

    /**
     * Set button css style
     * @exposedapi
     */
    public void setButtoncssstyle( String strButtonCssStyle )
    {
        m_strButtonCssStyle = strButtonCssStyle;
    }

    /**
     * Set button css class
     * @exposedapi
     */
    public void setButtoncssclass( String strButtonCssClass )
    {
        m_strButtonCssClass = strButtonCssClass;
    }

    /**
     * Set list box css style
     * @exposedapi
     */
    public void setListboxcssstyle( String strListBoxCssStyle )
    {
        m_strListBoxCssStyle = strListBoxCssStyle;
    }

    /**
     * Set list box css class
     * @exposedapi
     */
    public void setListboxcssclass( String strListBoxCssClass )
    {
        m_strListBoxCssClass = strListBoxCssClass;
    }

    /**
     * Set disabled css class
     * @exposedapi
     */
    public void setDisabledclass( String strDisabledClass )
    {
        m_strDisabledClass = strDisabledClass;
    }

    /**
     * Set disabled css style
     * @exposedapi
     */
    public void setDisabledstyle( String strDisabledStyle )
    {
        m_strDisabledStyle = strDisabledStyle;
    }

    /**
     * Set list box width
     * @exposedapi
     */
    public void setListboxwidth(String strWidth)
    {
        m_strWidth = strWidth;
    }

    /**
     * Set ordering enabled flag
     * @exposedapi
     */
    public void setOrderingenabled(String strOrderingEnabled)
    {
        m_strOrderingEnabled = strOrderingEnabled;
    }

    /**
     * Set label css class
     * @exposedapi
     */
    public void setLabelcssclass( String strLabelCssClass )
    {
        m_strLabelCssClass = strLabelCssClass;
    }

    //-----------------------------------------------------------------------------
    // Methods from ControlTag
    //-----------------------------------------------------------------------------
    protected Class getControlClass()
    {
        // Tells ControlTag which control class this tag configures; setControlProperties and
        // renderEnd cast to it.
        return MultiSelector.class;
    }

    /**
     * Returns true only for exactly MultiSelectorTag.class, so a subclass's class yields false
     * unless the subclass overrides this.
     */
    protected boolean isNlsidHandlerClass(Class type)
    {
        return type.equals(MultiSelectorTag.class);
    }

    /**
     * Same exact-class test as isNlsidHandlerClass.
     */
    protected boolean isDatafieldHandlerClass(Class type)
    {
        return type.equals(MultiSelectorTag.class);
    }

    protected void setControlProperties(Control control)
    {
    	// Common control properties are applied first, then the selector-specific ones, each only
    	// if its attribute was set.
    	super.setControlProperties(control);

    	MultiSelector multiselector = (MultiSelector)control;

    	if (m_strOnclick != null)
    	{
            // The third argument is passed as null.
            multiselector.setEventHandler( "onclick", m_strOnclick, null );
    	}

        if (m_strItems != null)
        {
		    // Items arrive as one encoded string and are decoded here into the control's list
		    // form.
		    multiselector.setItems( MultiSelectorUtil.decodeItemList( m_strItems ) );
        }
        if (m_strSelectedItems != null)
        {
            multiselector.setSelectedItems( MultiSelectorUtil.decodeItemList( m_strSelectedItems ) );
        }
        // From here on, each branch copies an attribute only when it was given, so control
        // defaults survive for unset attributes.
        if (m_strSize != null)
    	    multiselector.setSize( m_strSize );
        if (m_strMultiSelect != null)
    	    multiselector.setMultiSelect( Boolean.valueOf( m_strMultiSelect ) );
        if (m_strButtonImageFolder != null)
    	    multiselector.setButtonImagefolder( m_strButtonImageFolder );
        if (m_strButtonWidth != null)
    	    multiselector.setButtonWidth( m_strButtonWidth );
        if (m_strButtonHeight != null)
    	    multiselector.setButtonHeight( m_strButtonHeight );
        if (m_strButtonCssStyle != null)
    	    multiselector.setButtonCssStyle( m_strButtonCssStyle );
        if (m_strButtonCssClass != null)
    	    multiselector.setButtonCssClass( m_strButtonCssClass );
        if (m_strListBoxCssStyle != null)
	        multiselector.setListBoxCssStyle( m_strListBoxCssStyle );
        if (m_strListBoxCssClass != null)
            multiselector.setListBoxCssClass( m_strListBoxCssClass );
        if (m_strDisabledClass != null)
    	    multiselector.setDisabledClass( m_strDisabledClass );
        if (m_strDisabledStyle != null)
    	    multiselector.setDisabledStyle( m_strDisabledStyle );
        if (m_strLabelCssClass != null)
    	    multiselector.setLabelCssClass( m_strLabelCssClass );

        // An items nlsid takes precedence over a literal items label. The text is looked up
        // through the form's getString, and the isNlsidHandlerClass check lets a subclass turn
        // this lookup off by overriding that method.
        if (getItemsnlsid() != null && isNlsidHandlerClass(MultiSelectorTag.class))
        {
            String strText = this.getForm().getString( getItemsnlsid() );
            multiselector.setItemsLabel( strText );
        }
        else if (m_strItemsLabel != null)
    	    multiselector.setItemsLabel( m_strItemsLabel );

        // Same precedence for the selected-items label: nlsid text first, otherwise the literal
        // label if one was given.
        if (getSelecteditemsnlsid() != null && isNlsidHandlerClass(MultiSelectorTag.class))
        {
            String strText = this.getForm().getString( getSelecteditemsnlsid() );
            multiselector.setSelectedItemsLabel( strText );
        }
        else if (m_strSelectedItemsLabel != null)
    	    multiselector.setSelectedItemsLabel( m_strSelectedItemsLabel );

        if (m_strWidth != null)
	        multiselector.setListBoxWidth( m_strWidth );
        if (m_strOrderingEnabled != null)
    	{
	        // Parsed the same way as multiselect: anything but "true" (ignoring case) disables
	        // ordering.
	        multiselector.setOrderingEnabled( Boolean.valueOf( m_strOrderingEnabled ) );
    	}
    }

    protected void renderEnd(JspWriter out)
        throws IOException, JspTagException
    {
        // The control was configured earlier by setControlProperties; this method only reads it.
        MultiSelector multiselector = (MultiSelector)getControl();

        // An invisible selector writes nothing, including none of its script, so the button
        // handlers will not exist on the page.
        if ( !multiselector.isVisible() )
            return;

        // One-row table with four cells in fixed order: items list, add/remove buttons, selected
        // list with its hidden field, then up/down buttons.
        out.println( "<table  cellspacing=2 cellpadding=2 border=0>" );
        out.println( "<tr>" );

        out.println( "<td valign=top>" );
        renderLeftListBox( out, multiselector );
        out.println( "</td>" );

        out.println( "<td valign=center>" );
        renderAddRemoveButtons( out, multiselector );
        out.println( "</td>" );

        out.println( "<td valign=top>" );
        renderRightListBox( out, multiselector );
        out.println( "</td>" );

        out.println( "<td valign=top>" );
        renderUpDownButtons( out, multiselector );
        out.println( "</td>" );
        out.println( "</tr>" );
        out.println( "</table>" );

        // The script is written after the table; it refers to the form elements only by name
        // inside functions that run on click.
        renderJavaScript( out, multiselector );
    }

    /**
     * Draws the label and list box for the available items, bound by name to the MultiSelector's
     * items sub-controls.
     */
    protected void renderLeftListBox(  JspWriter out, MultiSelector multiselector )
        throws IOException, JspTagException
    {
        LabelTag labelTag = new LabelTag();

        labelTag.setName( multiselector.getItemsLabelControl().getName() );
        // Page context and parent must be set before doStartTag so the child tags write to the
        // same page and can find this tag as their enclosing control.
        labelTag.setPageContext( pageContext );
        labelTag.setParent( this );

        ListBoxTag listBoxTag = new ListBoxTag();

        listBoxTag.setName( multiselector.getItemsListBoxControl().getName() );
        listBoxTag.setPageContext( pageContext );
        listBoxTag.setParent( this );
        // While test steps are recorded, the list box is marked to run at the client and given an
        // onselect hook; renderJavaScript emits a matching empty clientSideTestHook function under
        // the same condition.
        if (TestStepRecorder.isRecording())
        {
            listBoxTag.setRunatclient("true");
            listBoxTag.setOnselect("clientSideTestHook");
        }

        out.println( "<table>" );
        out.println( "<tr>" );
        out.println( "<td>" );
        // Each child tag is driven through doStartTag and doEndTag directly, between the HTML
        // cells printed here.
        labelTag.doStartTag();
        labelTag.doEndTag();
        out.println( "</td>" );
        out.println( "</tr>" );
        out.println( "<tr>" );
        out.println( "<td>" );
        listBoxTag.doStartTag();
        listBoxTag.doEndTag();
        out.println( "</td>" );
        out.println( "</tr>" );
        out.println( "</table>" );
    }

    /**
     * Draws the add and remove buttons stacked in a small table. Their onclick values name the
     * per-selector functions written by renderJavaScriptOnAdd and renderJavaScriptOnRemove.
     */
    protected void renderAddRemoveButtons(  JspWriter out, MultiSelector multiselector )
        throws IOException, JspTagException
    {
        ButtonTag btnAdd = new ButtonTag();

        btnAdd.setName( multiselector.getAddButtonControl().getName() );
        // Handler name, e.g. "ms1_btnAdd_onClick" for a selector named "ms1"; it must stay in step
        // with the name built in renderJavaScriptOnAdd.
        btnAdd.setOnclick( multiselector.getName() + "_btnAdd" + EVENT_ONLICK );
        btnAdd.setPageContext( pageContext );
        btnAdd.setParent( this );
        btnAdd.setSrc( getButtonImageSrc( BTN_ADD_ENABLED_IMAGE ) );
        btnAdd.setSrcdisabled( getButtonImageSrc( BTN_ADD_DISABLED_IMAGE ) );

        ButtonTag btnRemove = new ButtonTag();
        btnRemove.setName( multiselector.getRemoveButtonControl().getName() );
        // Must match the function name built in renderJavaScriptOnRemove.
        btnRemove.setOnclick( multiselector.getName() + "_btnRemove" + EVENT_ONLICK );
        btnRemove.setPageContext( pageContext );
        btnRemove.setParent( this );
        btnRemove.setSrc( getButtonImageSrc( BTN_REMOVE_ENABLED_IMAGE ) );
        btnRemove.setSrcdisabled( getButtonImageSrc( BTN_REMOVE_DISABLED_IMAGE ) );

        out.println( "<table>" );
        out.println( "<tr>" );
        out.println( "<td>" );
        btnAdd.doStartTag();
        btnAdd.doEndTag();
        out.println( "</td>" );
        out.println( "</tr>" );
        out.println( "<tr>" );
        out.println( "<td>" );
        btnRemove.doStartTag();
        btnRemove.doEndTag();
        out.println( "</td>" );
        out.println( "</tr>" );
        out.println( "</table>" );
    }

    /**
     * Draws the selected-items label and list box, plus the hidden field that carries the chosen
     * list back to the server.
     */
    protected void renderRightListBox(  JspWriter out, MultiSelector multiselector )
        throws IOException, JspTagException
    {
        LabelTag labelTag = new LabelTag();

        labelTag.setName( multiselector.getSelectedItemsLabelControl().getName() );
        labelTag.setPageContext( pageContext );
        labelTag.setParent( this );

        ListBoxTag listBoxTag = new ListBoxTag();

        listBoxTag.setName( multiselector.getSelectedItemsListBoxControl().getName() );
        listBoxTag.setPageContext( pageContext );
        listBoxTag.setParent( this );
        if (TestStepRecorder.isRecording())
        {
            listBoxTag.setRunatclient("true");
            listBoxTag.setOnselect("clientSideTestHook");
        }

        // The hidden field's element name is also written into the script as
        // g_<name>_selected_items_hidden, and the script rewrites this field on every change
        // through updateHiddenField.
        HiddenTag hiddenTag = new HiddenTag();

        hiddenTag.setName( multiselector.getSelectedItemsHiddenControl().getName() );
        hiddenTag.setPageContext( pageContext );
        hiddenTag.setParent( this );

        out.println( "<table>" );
        out.println( "<tr>" );
        out.println( "<td>" );
        labelTag.doStartTag();
        labelTag.doEndTag();
        out.println( "</td>" );
        out.println( "</tr>" );
        out.println( "<tr>" );
        out.println( "<td>" );
        listBoxTag.doStartTag();
        listBoxTag.doEndTag();
        // The hidden field is rendered in the same cell, directly after the selected list box.
        hiddenTag.doStartTag();
        hiddenTag.doEndTag();
        out.println( "</td>" );
        out.println( "</tr>" );
        out.println( "</table>" );
    }

    /**
     * Draws a spacer image above the up and down buttons, stacking all three in one column.
     */
    protected void renderUpDownButtons(  JspWriter out, MultiSelector multiselector )
        throws IOException, JspTagException
    {
        ImageTag spacerTag = new ImageTag();

        spacerTag.setName( multiselector.getSpacerControl().getName() );
        spacerTag.setPageContext( pageContext );
        spacerTag.setParent( this );

        ButtonTag upTag = new ButtonTag();

        upTag.setName( multiselector.getUpButtonControl().getName() );
        // Must match the function name built in renderJavaScriptOnUp; the down button's name must
        // likewise match renderJavaScriptOnDown.
        upTag.setOnclick( multiselector.getName() + "_btnUp" + EVENT_ONLICK );
        upTag.setPageContext( pageContext );
        upTag.setParent( this );
        upTag.setSrc( getButtonImageSrc( BTN_UP_ENABLED_IMAGE ) );
        upTag.setSrcdisabled( getButtonImageSrc( BTN_UP_DISABLED_IMAGE ) );

        ButtonTag downTag = new ButtonTag();

        downTag.setName( multiselector.getDownButtonControl().getName() );
        downTag.setOnclick( multiselector.getName() + "_btnDown" + EVENT_ONLICK );
        downTag.setPageContext( pageContext );
        downTag.setParent( this );
        downTag.setSrc( getButtonImageSrc( BTN_DOWN_ENABLED_IMAGE ) );
        downTag.setSrcdisabled( getButtonImageSrc( BTN_DOWN_DISABLED_IMAGE ) );

        out.println( "<table>" );
        out.println( "<tr>" );
        out.println( "<td>" );
        spacerTag.doStartTag();
        spacerTag.doEndTag();
        out.println( "</td>" );
        out.println( "</tr>" );
        out.println( "<tr>" );
        out.println( "<td>" );
        upTag.doStartTag();
        upTag.doEndTag();
        out.println( "</td>" );
        out.println( "</tr>" );
        out.println( "<tr>" );
        out.println( "<td>" );
        downTag.doStartTag();
        downTag.doEndTag();
        out.println( "</td>" );
        out.println( "</tr>" );
        out.println( "</table>" );
    }

    /**
     * Writes global variables prefixed with the selector's name, so that two selectors on one page
     * keep separate element references. It also writes the shared helper functions, which have
     * fixed names and the same text for every selector.
     */
    protected void renderJavaScript( JspWriter out, MultiSelector multiSelector )
        throws IOException
    {
        out.println( "<script language='JavaScript1.2'>" );

        // Client element names of the three form fields; the handlers look them up with
        // formElement.elements[...] at click time.
        out.println("var g_" + multiSelector.getName() + "_items_listbox = \"" +
            (multiSelector.getItemsListBoxControl()).getElementName() + "\";");
        out.println("var g_" + multiSelector.getName() + "_selected_items_listbox = \"" +
            multiSelector.getSelectedItemsListBoxControl().getElementName() + "\";");
        out.println("var g_" + multiSelector.getName() + "_selected_items_hidden  = \"" +
            multiSelector.getSelectedItemsHiddenControl().getElementName() + "\";");
        // The form object is resolved by evaluating "document." plus the element name of the
        // top-level form.
        out.println("var g_" + multiSelector.getName() + "_formElement = eval(\"document." +
            getForm().getTopForm().getElementName() + "\");");

        // Browser detection is done on the server here and written as a literal g_isIE; the helper
        // functions instead branch on g_clientInfo at run time.
        boolean bIsIE = ClientInfoService.getInfo().isBrowser( ClientInfo.MSIE );
        out.println("/* @deprecated Use ClientInfo JS Object for client side detection */");
        out.println("var g_isIE = " + (bIsIE) + ";");

        // Defines the function named by the list boxes' onselect attribute while recording, so
        // that selecting an option does not call an undefined function.
        if (TestStepRecorder.isRecording())
            out.println( "function clientSideTestHook(){};" );

        // The four button handlers come first, then the helpers they call.
        renderJavaScriptOnAdd( out, multiSelector );
        renderJavaScriptOnRemove( out, multiSelector );
        renderJavaScriptOnUp( out, multiSelector );
        renderJavaScriptOnDown( out, multiSelector );
        renderJavaScriptAddItemToOptions( out );
        renderJavaScriptRemoveItemFromOptions( out );
        renderJavaScriptGetAlphabeticalPositionToInsertElement( out );
        renderJavaScriptGetIndexOfOption( out );
        renderjavascriptUpdatehiddenfield( out );
        renderjavascriptMoveItemInOptionList( out );
        renderJavaScriptSelectItemInOption( out );

        out.println( "</script>" );
    }

    /**
     * Writes <name>_btnAdd_onClick, which moves every selected option from the items list to the
     * end of the selected list.
     */
    private void renderJavaScriptOnAdd( JspWriter out, MultiSelector multiSelector )
        throws IOException
    {
        out.println("function " + multiSelector.getName() + "_btnAdd" + "_" + "onClick" + "()");
        out.println("{");
        out.println("   var attrOptions = g_" + multiSelector.getName() + "_formElement.elements[g_" +
            multiSelector.getName() + "_items_listbox].options;");
        out.println("   var selectedOptions = g_" + multiSelector.getName() + "_formElement.elements[g_" +
            multiSelector.getName() + "_selected_items_listbox].options;");
        out.println("   var selectedHidden = g_" + multiSelector.getName() + "_formElement.elements[g_" +
            multiSelector.getName() + "_selected_items_hidden];");
        // nIndex keeps the index of the last selected item, so that after the move the item now at
        // that position in the items list can be selected.
        out.println("   var nIndex = -1;");
        // The localized prefix is placed inside a single-quoted script string, and each moved
        // item's text is appended to it on a new line.
        out.println("   var message ='" + resourceBundle.getString("MSG_ADD_ALERT", LocaleService.getLocale())+":'");
        // Each pass removes the current selected option from the items list, so selectedIndex
        // eventually drops to -1 and the loop ends. Without the removal, the same option would be
        // added forever.
        out.println("   while (attrOptions.selectedIndex >= 0)");
        out.println("   {");
        out.println("     nIndex = attrOptions.selectedIndex;");    // selected index used to set index later
        out.println("     var option = attrOptions[attrOptions.selectedIndex];");
        out.println("     message += '\\n' + option.text;");
        // No position is passed, so the option is appended to the end of the selected list.
        out.println("     addItemToOptions(option, selectedOptions);");
        // The hidden field is rebuilt after every single move, so it always mirrors the selected
        // list.
        out.println("     updateHiddenField(selectedHidden, selectedOptions);");
        out.println("     removeItemFromOptions(option, attrOptions);");
        out.println("   }");
        // Selects a neighbour of the removed items. selectItemInOption clamps an index past the
        // end, and with no selection nIndex stays -1, so nothing is selected.
        out.println("   selectItemInOption(nIndex, attrOptions);");
        // The accessibility setting is read on the server and written as a literal true or false,
        // so the alert listing the moved items depends on the setting at render time.
        out.println("   if (" + AccessibilityService.isAllAccessibilitiesEnabled() + ")");
        out.println("   {");
        out.println("     alert(message);");
        out.println("   }");
        out.println("}");
    }

    /**
     * Writes <name>_btnRemove_onClick, which moves every selected option back to the items list at
     * its alphabetical place.
     */
    private void renderJavaScriptOnRemove( JspWriter out, MultiSelector multiSelector )
        throws IOException
    {
        out.println("function " + multiSelector.getName() + "_btnRemove" + "_" + "onClick" + "()");
        out.println("{");
        out.println("   var attrOptions = g_" + multiSelector.getName() + "_formElement.elements[g_" +
            multiSelector.getName() + "_items_listbox].options;");
        out.println("   var selectedOptions = g_" + multiSelector.getName() + "_formElement.elements[g_" +
            multiSelector.getName() + "_selected_items_listbox].options;");
        out.println("   var selectedHidden = g_" + multiSelector.getName() + "_formElement.elements[g_" +
            multiSelector.getName() + "_selected_items_hidden];");
        out.println("   var nIndex = -1;");
        out.println("   var pos;");
        out.println("   var message ='" + resourceBundle.getString("MSG_REMOVE_ALERT", LocaleService.getLocale())+":'");
        out.println("   while (selectedOptions.selectedIndex >= 0)");
        out.println("   {");
        // pos keeps the last removed index in the selected list, so that after the loop
        // selectItemInOption can select the item that moved into that slot.
        out.println("      pos = selectedOptions.selectedIndex;");  // selected index used to set index later
        out.println("      nIndex = selectedOptions.selectedIndex;");
        out.println("      var option = selectedOptions[selectedOptions.selectedIndex];");
        out.println("      message += '\\n' + option.text;");
        // Finds where the option goes in the items list, e.g. "banana" into ["apple", "cherry"]
        // gives 1. A result of -1 means no text sorts after it, so the option is appended.
        out.println("      var nIndex = getAlphabeticalPositionToInsertElement(option.text, attrOptions);");
        out.println("      addItemToOptions(option, attrOptions, nIndex);");
        // Removing the option from the selected list is what ends the loop, just as in the add
        // handler.
        out.println("      removeItemFromOptions(option, selectedOptions);");
        out.println("      updateHiddenField(selectedHidden, selectedOptions);");
        out.println("   }");
        out.println("   selectItemInOption(pos, selectedOptions);");
        out.println("   if (" + AccessibilityService.isAllAccessibilitiesEnabled() + ")");
        out.println("   {");
        out.println("      alert(message);");
        out.println("   }");
        out.println("}");
    }

    /**
     * Writes <name>_btnUp_onClick, which swaps the first selected option with the one above it.
     * Index 0 or no selection (-1) fails the test, so nothing moves.
     */
    private void renderJavaScriptOnUp( JspWriter out, MultiSelector multiSelector )
        throws IOException
    {
        out.println("function " + multiSelector.getName() + "_btnUp" + "_" + "onClick" + "()");
        out.println("{");
        out.println("   var index = g_" + multiSelector.getName() + "_formElement.elements[g_" +
            multiSelector.getName() + "_selected_items_listbox].selectedIndex;");
        out.println("   var selectedOptions = g_" + multiSelector.getName() + "_formElement.elements[g_" +
            multiSelector.getName() + "_selected_items_listbox].options;");
        out.println("   var selectedHidden = g_" + multiSelector.getName() + "_formElement.elements[g_" +
            multiSelector.getName() + "_selected_items_hidden];");
        out.println("   if (index > 0)");
        out.println("   {");
        out.println("      moveItemInOptionList(index, index - 1, selectedOptions);");
        out.println("      updateHiddenField(selectedHidden, selectedOptions);");
        out.println("   }");
        out.println("}");
    }

    /**
     * Writes selectItemInOption, which selects one option after a move. A negative index or an
     * empty list does nothing; an index past the end is clamped, e.g. index 2 in a 2-item list
     * selects index 1.
     */
    private void renderJavaScriptSelectItemInOption( JspWriter out )
        throws IOException
    {
        out.println("function selectItemInOption(selectedIndex, option)");
        out.println("{");
        out.println("   if (selectedIndex >= 0 && option.length > 0)");
        out.println("   {");
        out.println("      if (selectedIndex >= option.length)");
        out.println("      {");
        out.println("         selectedIndex = option.length - 1;");
        out.println("      }");
        out.println("      option[selectedIndex].selected = true;");
        out.println("   }");
        out.println("}");
    }

    /**
     * Writes <name>_btnDown_onClick. Moving is allowed only when the first selected index is below
     * the last position, e.g. 0 or 1 in a 3-item list.
     */
    private void renderJavaScriptOnDown( JspWriter out, MultiSelector multiSelector )
        throws IOException
    {
        out.println("function " + multiSelector.getName() + "_btnDown" + "_" + "onClick" + "()");
        out.println("{");
        out.println("   var index = g_" + multiSelector.getName() + "_formElement.elements[g_" +
            multiSelector.getName() + "_selected_items_listbox].selectedIndex;");
        out.println("   var selectedOptions = g_" + multiSelector.getName() + "_formElement.elements[g_" +
            multiSelector.getName() + "_selected_items_listbox].options;");
        out.println("   var selectedHidden = g_" + multiSelector.getName() + "_formElement.elements[g_" +
            multiSelector.getName() + "_selected_items_hidden];");
        out.println("   if (index >= 0 && index < selectedOptions.length - 1)");
        out.println("   {");
        out.println("      moveItemInOptionList(index, index + 1, selectedOptions);");
        out.println("      updateHiddenField(selectedHidden, selectedOptions);");
        out.println("   }");
        out.println("}");
    }

    /**
     * Writes the option-insert helper in a two-argument form and a three-argument form. Both forms
     * take the value and text from the given option and build a new option, rather than moving the
     * given option object.
     */
    private void renderJavaScriptAddItemToOptions( JspWriter out )
        throws IOException
    {
        out.println("function addItemToOptions(option, attrOptions)");
        out.println("{");
        out.println("   addItemToOptions(option, attrOptions, -1);");
        out.println("}");

        out.println("function addItemToOptions(option, attrOptions, nIndex)");
        out.println("{");
        // The new option starts selected only when the target list is empty.
        out.println("   var bSelected = (attrOptions.length <= 0);");
        out.println("   var strItem = option.value");
        out.println("   var strLabel = option.text");

        // The MSIE branch builds an OPTION element and uses options.add, with or without an index.
        // The other branch assigns Option objects by index.
        out.println("   if (g_clientInfo.isBrowser(ClientInfo.MSIE))");
        out.println("   {");
        out.println("      var newElem = document.createElement(\"OPTION\");" );
        out.println("      newElem.text = strLabel;");
        out.println("      newElem.value = strItem;");
        out.println("      newElem.selected = bSelected;");
        out.println("      if (nIndex >= 0)");
        out.println("      {");
        out.println("         attrOptions.add(newElem, nIndex);");
        out.println("      }");
        out.println("      else");
        out.println("      {");
        out.println("         attrOptions.add(newElem);");
        out.println("      }");
        out.println("   }");
        out.println("   else //for Netscape");
        out.println("   {");
        out.println("      if (nIndex >= 0)");
        out.println("      {");
        // Shifts the tail up one slot, copying each option as unselected and starting from the end
        // so nothing is overwritten, then writes the new option at nIndex. For example, inserting
        // at 1 into [A, B] gives [A, new, B].
        out.println("         for (var i = attrOptions.length - 1; i >= nIndex; i--)" );
        out.println("         {");
        out.println("            attrOptions[i+1] = new Option(attrOptions[i].text, attrOptions[i].value, false, false);");
        out.println("         }");
        out.println("         attrOptions[nIndex] = new Option(strLabel, strItem, false, bSelected);");
        out.println("      }");
        out.println("      else");
        out.println("      {");
        out.println("         attrOptions[attrOptions.length] = new Option(strLabel, strItem, false, bSelected);");
        out.println("      }");
        out.println("   }");
        out.println("}");
    }

    /**
     * Writes removeItemFromOptions, which finds the option by value and removes it. With duplicate
     * values, the first match is removed, which may not be the option that was passed in.
     */
    private void renderJavaScriptRemoveItemFromOptions( JspWriter out )
        throws IOException
    {
        out.println("function removeItemFromOptions(option, attrOptions)");
        out.println("{");
        out.println("   var nIndex = getIndexOfOption(option.value, attrOptions);");
        out.println("   if (g_clientInfo.isBrowser(ClientInfo.MSIE))");
        out.println("   {");
        out.println("      attrOptions.remove(nIndex);");
        out.println("   }");
        out.println("   else //for Netscape");
        out.println("   {");
        // Assigning null to an options slot removes that option and closes the gap, so the list
        // length drops by one.
        out.println("      attrOptions[nIndex] = null;");
        out.println("   }");
        out.println("}");
    }

    /**
     * Writes the alphabetical-position helper, which returns the index of the first option whose
     * lower-cased text sorts after the given lower-cased text, or -1 if none does.
     */
    private void renderJavaScriptGetAlphabeticalPositionToInsertElement( JspWriter out )
        throws IOException
    {
        out.println("function getAlphabeticalPositionToInsertElement(strItem, attrOptions)");
        out.println("{");
        out.println("   var nResult = -1;");
        out.println("   for (var i=0; i<attrOptions.length; i++)");
        out.println("   {");
        out.println("      if (attrOptions[i].text.toLowerCase() > strItem.toLowerCase())");
        out.println("      {");
        out.println("         nResult = i;");
        out.println("         break;");
        out.println("      }");
        out.println("   }");
        out.println("   return nResult;");
        out.println("}");
    }

    /**
     * Writes the lookup helper used by removeItemFromOptions, which returns the first index whose
     * value equals the given string, or -1 if there is none.
     */
    private void renderJavaScriptGetIndexOfOption( JspWriter out )
        throws IOException
    {
        out.println("function getIndexOfOption(strItem, attrOptions)");
        out.println("{");
        out.println("   var nResult = -1;");
        out.println("   for (var i=0; i<attrOptions.length; i++)");
        out.println("   {");
        out.println("      if (attrOptions[i].value == strItem)");
        out.println("      {");
        out.println("         nResult = i;");
        out.println("         break;");
        out.println("      }");
        out.println("   }");
        out.println("   return nResult;");
        out.println("}");
    }

    /**
     * Writes updateHiddenField, which serialises the selected list into one string for submission.
     */
    private void renderjavascriptUpdatehiddenfield( JspWriter out )
        throws IOException
    {
        out.println("function updateHiddenField(hidden, optionList)");
        out.println("{");
        out.println("   hidden.value = \"\";");
        out.println("   if (optionList.length > 0)");
        out.println("   {");
        out.println("      for (var i = 0; i < optionList.length; i++)");
        out.println("      {");
        out.println("         if (i > 0)");
        out.println("         {");
        // Entries are joined with "E*E*"; an entry whose text differs from its value also gets
        // "V*V*" followed by the text. For example, options (a, a) and (b, Bee) give
        // "aE*E*bV*V*Bee".
        out.println("            hidden.value += \"E*E*\";");
        out.println("         }");
        out.println("         hidden.value += optionList[i].value;");
        out.println("         if (optionList[i].value != optionList[i].text)");
        out.println("         {");
        out.println("            hidden.value += \"V*V*\" + optionList[i].text;");
        out.println("         }");
        out.println("      }");
        out.println("   }");
        out.println("   else");
        out.println("   {");
        // An empty list is sent as "#empty" rather than an empty string.
        out.println("      hidden.value = \"#empty\";");
        out.println("   }");
        out.println("}");
    }

    /**
     * Writes moveItemInOptionList, which moves the option at fromIndex to toIndex and shifts the
     * options between them by one place.
     */
    private void renderjavascriptMoveItemInOptionList( JspWriter out )
        throws IOException
    {
        out.println("function moveItemInOptionList(fromIndex, toIndex, options)");
        out.println("{");
        out.println("   if (fromIndex != toIndex)");
        out.println("   {");
        out.println("      if (g_clientInfo.isBrowser(ClientInfo.MSIE))");
        out.println("      {");
        out.println("         var option = options[fromIndex];");
        out.println("         options.remove(fromIndex);");
        out.println("         options.add(option, toIndex);");
        out.println("      }");
        out.println("      else // Netscape");
        out.println("      {");
        // The non-MSIE branch first empties the list into an array: it takes options[0] and nulls
        // it nLength times, since each null assignment shifts the rest down.
        out.println("         var nLength = options.length;");
        out.println("         var arrOptions = new Array(nLength);");
        out.println("         for (var i=0; i < nLength; i++)");
        out.println("         {");
        out.println("            arrOptions[i] = options[0];");
        out.println("            options[0] = null;");
        out.println("         }");
        out.println("         var option = arrOptions[fromIndex];");
        // Shifts the items in between toward fromIndex, then drops the moved option into toIndex.
        // For example, moving 3 to 1 in [A, B, C, D] gives [A, D, B, C].
        out.println("         if (toIndex < fromIndex)");
        out.println("         {");
        out.println("            for (var i = fromIndex; i > toIndex; i--)");
        out.println("            {");
        out.println("               arrOptions[i] = arrOptions[i-1];");
        out.println("            }");
        out.println("         }");
        out.println("         else");
        out.println("         {");
        out.println("            for (var i = fromIndex; i < toIndex; i++)");
        out.println("            {");
        out.println("               arrOptions[i] = arrOptions[i+1];");
        out.println("            }");
        out.println("         }");
        out.println("         arrOptions[toIndex] = option;");
        // Writes the reordered array back into the now-empty list, slot by slot.
        out.println("         for (var i=0; i < nLength; i++)");
        out.println("         {");
        out.println("            options[i] = arrOptions[i];");
        out.println("         }");
        out.println("      }");
        out.println("   }");
        out.println("}");
    }
    /**
     * Builds the image path for a button. Folder "images/button" with "btn_up.gif" gives
     * "images/button/btn_up.gif"; a folder that already ends in "/" gets no second slash; a null
     * or empty folder gives the bare file name.
     */
    private String getButtonImageSrc( String strImageFile )
    {
        StringBuffer sb = new StringBuffer( 128 );
        if (m_strButtonImageFolder != null && m_strButtonImageFolder.length() > 0)
        {
            sb.append(m_strButtonImageFolder);
            if (!m_strButtonImageFolder.endsWith("/"))
                sb.append("/");
        }

        sb.append(strImageFile);
        return sb.toString();
    }

}
