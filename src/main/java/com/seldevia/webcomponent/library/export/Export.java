package com.seldevia.webcomponent.library.export;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.control.docbase.DocbaseObject;

/**
 * This class is used to prompt the user for export options.  It displays
 * the selected Document's name, type and format and, in the case of Virtual
 * Documents, offers the option of including descendant Documents.
 *
 */
public class Export extends Component
{
    /**
     * Member data
     */
    private String m_strObjectId = null;

    /**
     * Constant Lookup Cache
     */
    static Class docbaseObjectClass;
    /**
     * Each cached Class is looked up by name on first use and then reused; the lookup is not
     * synchronized, so two threads may both load it, which yields the same Class either way.
     */
    static Class docbaseIconClass;
    static Class panelClass;
    static Class radioClass;

    /*===================================================================
    *          Overridden Methods Section - BEGIN
    *==================================================================*/
    /**
     * Overridden to set up the controls that display the Docbase Object.
     *
     * @param args the arguments that were passed to this component.
     */
    public void onInit( ArgumentList args )
    {
        // The base component must be initialised before any control is fetched with getControl.
        super.onInit( args );

        // Retrieves the Object Id of the Docbase Object to be controlled
        m_strObjectId = args.get("objectId");

        // The "object" control receives the raw objectId argument even if it is null; only the
        // later DfId lookup can fail on it.
        DocbaseObject docbaseObj = (DocbaseObject) getControl( "object",
            (docbaseObjectClass
             == null ? (docbaseObjectClass =
                        loadClass("com.seldevia.web.formext.control.docbase.DocbaseObject")) :
             docbaseObjectClass) );

        // Gets the Docbase control to display information about the Docbase Object.
        docbaseObj.setObjectId( m_strObjectId );

        // Initialize a SysObject used to determine attributes of the Docbase Object.
        IDfSysObject sysObj = null;

        // Flag indicating whether or not the Docbase Object is a Virtual Document.
        boolean bIsVirtualDoc = false;

        // A DfException anywhere in this block leaves bIsVirtualDoc false, so a failed lookup
        // hides the descendants panel as if the object were not a virtual document.
        try
        {
            // Creates a SysObject from the retrieved Object Id and obtains the Icon control.
            IDfSession dfSession = getDfSession();
            // The cast assumes the id names a sysobject; any other object type throws
            // ClassCastException, which this catch does not handle.
            sysObj = (IDfSysObject) dfSession.getObject( new DfId( m_strObjectId ) );

            // Obtains the Docbase Object's type and format.
            IDfType dfType = sysObj.getType();
            String strTypeName = dfType.getName();
            String strFormat = sysObj.getContentType();

            DocbaseIcon icon = (DocbaseIcon) getControl( "obj_icon",
                (docbaseIconClass
                 == null ? (docbaseIconClass = loadClass("com.seldevia.web.formext.control.docbase.DocbaseIcon")) :
                 docbaseIconClass) );
            // Format and type are set before the virtual flag so the icon has all three values
            // once the try block completes.
            icon.setFormat(strFormat);
            icon.setType(strTypeName);

            // Retrieves and sets the Virtual Document flag.
            bIsVirtualDoc = sysObj.isVirtualDocument();
            // The icon only learns the virtual flag when every earlier lookup succeeded.
            icon.setIsVirtualDocument( bIsVirtualDoc );
        }
        catch( DfException e )
        {
            //TODO Log exception
            //TODO Handle exception
        }

        // Sets the visibility of the included descendant option.
        if( bIsVirtualDoc == false )
        {
            // Sets the visibility of the VDM Export Options panel to false if
            // this Docbase Object is not a Virtual Document.
            Panel panelVdm = (Panel)getControl( "vdmoptions",
                (panelClass
                 == null ? (panelClass = loadClass("com.seldevia.web.form.control.Panel")) :
                 panelClass) );
            // Hiding the panel also hides the descendants radio inside it, so getExportDescendants
            // then returns false whatever the radio holds.
            panelVdm.setVisible(false);
        }
    } // End of onInit( ArgumentList args )

    /**
     * Overridden to determine if valid data exists.
     *
     * @return boolean returns the status of the commit changes.
     */
    public boolean onCommitChanges()
    {
        // Only validity is checked; a valid form always commits as true with no other action.
        if( getIsValid() )
        {
            //// TODO Plug in actual code here to preform action and return results
            return true;
        }
        else
        {
            //// TODO Plug in alert code here to alert invalid data has been entered
            return false;
        }
    } // End of onCommitChanges()
    /*===================================================================
    *          Overridden Methods Section - END
    *==================================================================*/

    /**
     * Called by the Container when it does the export work.
     * The data returned is used to construct a comma delimited list for batch
     * export of all selected Objects.
     *
     * @return String Object Id of Docbase Object to be exported
     */
    public String getObjectId()
    {
        // May be null when the component was started without an objectId argument.
        return m_strObjectId;
    } // End of getObjectId()

    /**
     * Indicates whether or not Container should export all recursive Virtual
     * Document descendants.  The value of the exportwithdescendents
     * radio is only considered when that radio is visible.
     *
     * @return boolean include descendants during export
     */
    public boolean getExportDescendants()
    {
        // Defaults to false, so a hidden radio never requests descendants.
        boolean bExportDescendants = false;
        Radio radioDescs = (Radio)getControl( "exportwithdescendents",
            (radioClass
             == null ? (radioClass =loadClass( "com.seldevia.web.form.control.Radio" )) :
             radioClass) );
        // Visibility is checked first; a hidden radio may still carry a stale true value.
        if( radioDescs.isVisible() && radioDescs.getValue() == true )
        {
            // Only if the radio is visible, consider its value
            bExportDescendants = true;
        }
        return bExportDescendants;
    } //End of getExportDescendants()

    /**
     * Turns a missing class into an Error, so a wrong control class name fails the page rather
     * than returning null.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
} // End of class Export
