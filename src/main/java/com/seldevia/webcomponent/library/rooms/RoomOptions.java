/*
 * Lets the owner of a collaboration room view and change the room's settings: the default basic
 * and extended permits for owners and contributors, per-group default permits, who may ungovern
 * objects, and the room's banner graphic. onInit reads the room by its object id into fields,
 * fills labels, radios, the checkbox and the group permit grid, and hides editing controls from
 * users who are not room owners. The edit buttons open a nested "extendedaddaccessor" component,
 * and onReturn folds its result back into the fields and the group working set. onCommitChanges
 * then writes the changed values to the repository and stores or removes the banner.
 */
package com.seldevia.webcomponent.library.rooms;

import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.DfFormatRecognizer;
import com.seldevia.services.collaboration.IRoom;
import com.seldevia.services.collaboration.IRoom2;
import com.seldevia.services.collaboration.IRoomMembership;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.control.rooms.RoomBanner;
import com.seldevia.webcomponent.library.permissions.PermissionsWorkingSet;
import com.seldevia.webcomponent.library.permissions.Permit;

import java.io.File;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Serves as its own return listener, so each nested permit editor started here reports back
 * through onReturn, which reads the edit-mode flags set before the launch.
 */
public class RoomOptions extends Component implements IReturnListener
{
    /**
     * Repository object id of the room, taken from the "objectId" argument; every repository
     * lookup in this class rebuilds a DfId from it.
     */
    private String  m_strRoomId                   = null;
    /**
     * Basic permit level as an int; translatePermit and getPermitString map only the values 1
     * through 7.
     */
    private int     m_ownerPerm                   = 0;
    /**
     * Working copy of the owner's extended permits as an upper-case comma-separated list, e.g.
     * "CHANGE_STATE,CHANGE_OWNER"; onReturn compares new values against it and updateRoom writes
     * it back.
     */
    private String  m_ownerExtPerm                = null;
    /**
     * Extended permit text as first read from the room, used only to fill the initial label.
     */
    private String  m_ownerExtPermText            = null;
    private int     m_contributorPerm             = 0;
    private String  m_contributorExtPerm          = null;
    private String  m_contributorExtPermText      = null;
    /**
     * Set by onReturn when an owner or contributor default differs from the stored value;
     * updateRoom writes all four owner and contributor defaults only when it is true.
     */
    private boolean m_hasPermissionsChanged       = false;
    /**
     * Chooses whether onReturn and updateDisplay apply an edit to the owner defaults (true) or the
     * contributor defaults (false).
     */
    private boolean m_EditOwnerPerm               = false;
    /**
     * Set while a per-group default is being edited; onReturn then updates m_groupDefaults instead
     * of the owner or contributor fields, and clears the flag afterwards.
     */
    private boolean m_EditGroupPerm               = false;
    private boolean hasFolderSecurity             = false;
    /**
     * Per-group default permits shown in the grid; it is created only in initExtendedDefaults, so
     * it stays null for rooms that are not IRoom2.
     */
    private PermissionsWorkingSet m_groupDefaults = null;
    public static String DISP_CONTRIBUTOR_PERMISSIONS    = "ContributorPermitLabel";
    public static String DISP_CONTRIBUTOR_EXTPERMISSIONS = "ContributorExtPermitLabel";
    public static String DISP_OWNER_PERMISSIONS          = "OwnerPermitLabel";
    public static String DISP_OWNER_EXTPERMISSIONS       = "OwnerExtPermitLabel";
    public static final String PERMISSION_TABLE                    = "permitTable";
    public static final String CONTRIBUTOR_BUTTON_PANEL            = "contribButtonbar";
    public static final String OWNER_BUTTON_PANEL                  = "ownerButtonbar";
    public static final String ANY_UNGOVERN_RADIO                  = "anyUngovern";
    public static final String OWNERS_UNGOVERN_RADIO               = "ownersUngovern";
    public static final String ROOM_BANNER_CHECK          = "useBanner";
    public static final String UPLOAD_BUTTON                = "bannerUpload";
    public static final String INVALID_BANNER               = "invalidbannerfile";
    public static final String MSG_FOLDER_SECURITY         = "folderSecurity";
    public static final String EXECUTE_PROCEDURE = "execute_proc";
    public static final String CHANGE_LOCATION = "change_location";
    public static final String CHANGE_STATE = "change_state";
    public static final String CHANGE_PERMISSION = "change_permit";
    public static final String CHANGE_OWNER = "change_owner";
    protected static final String OBJECT_NAME    = "objectName";
    protected static final String ACCESSOR_NAME  = "accessorName";
    protected static final String EXT_PERMIT     = "extpermit";
    protected static final String BASIC_PERMIT   = "basicpermit";
    protected static final String EXT_PERMIT_READONLY   = "extpermit_readonly";
    protected static final String PERMIT_TYPE    = "permitType";
    protected static final String PERMIT         = "permit";
    /**
     * Column names of the permit grid; updatePermitTable fills each row in this same order, so the
     * two must change together.
     */
    private static final String [] COLUMN_NAMES  = {"r_accessor_name", "r_accessor_permit", "r_accessor_xpermit",
                                                    "accessor_display_name", "r_permit_type", "r_permit",
                                                    "is_owner"
                                                   };

    public RoomOptions() {


    } //end constructor

    /**
     * The room id has to be stored before the helpers run, because each of them loads the room
     * through m_strRoomId.
     */
    public void onInit( ArgumentList arglist )
    {
        super.onInit( arglist );

        m_strRoomId = arglist.get( "objectId");


        // let the membership control add and remove group default entries
        String MEMBERSHIP_CONTENTS = "roommembership_contents";
        // Hands the membership control callbacks that add or remove the matching group default
        // rows when groups join or leave the room.
        Container container = (Container)getContainer();
        Membership membership = (Membership)container.getControl(MEMBERSHIP_CONTENTS);
        if (membership != null){
	        membership.setAddOptionComponent( new AddNewGroupEntry() );
	        membership.setRemoveRoomOptionComponent(new RemoveNewGroupEntry());        	
        }
        
        ((RoomBanner) getControl("banner", RoomBanner.class)).setObjectId(m_strRoomId);

        // Must come before initPermissionLabels, which formats the permit fields that initControls
        // reads from the room.
        initControls(); // initialize the room options members.

        initPermissionLabels();

        //if user is not room owner, then hide
        //the upload, set default and set permissions buttons
        initButtons();

        //folderSecurity
        folderSecurityCheck();

    }

    /**
     * Clears both edit flags so the value that comes back from the editor is applied to the
     * contributor defaults.
     */
    public void editACLContributor( Button button, ArgumentList args )
    {
        validate();
        if (getIsValid())
        {
            m_EditOwnerPerm = false;
            m_EditGroupPerm = false;
            invokeACL( m_contributorPerm, m_contributorExtPerm, getString( "MSG_ACCESSOR_CONTRIBUTOR" ) );
        }
    }

    /**
     * Sets the owner flag so onReturn and updateDisplay apply the returned value to the owner
     * defaults.
     */
    public void editACLOwner( Button button, ArgumentList args )
    {
        validate();
        if (getIsValid())
        {
            m_EditOwnerPerm = true;
            m_EditGroupPerm = false;
            invokeACL( m_ownerPerm, m_ownerExtPerm, getString( "MSG_ACCESSOR_OWNER" ) );
        }
    }

    /**
     * Builds a working set with one basic permit plus one extended permit per comma-separated
     * token of extPerm, serializes it, and opens the editor nested in "combocontainer" with this
     * component as listener. For example, perm 6 and "CHANGE_STATE,CHANGE_OWNER" give a "Write"
     * permit and two extended permits. An empty extPerm yields only the basic permit.
     */
    public void invokeACL( int perm, String extPerm, String accessorName )
    {
        ArgumentList args = new ArgumentList();
        PermissionsWorkingSet pws = new PermissionsWorkingSet();
        // The accessor label is passed as both the accessor name and its display name.
        pws.addNewPermit( new Permit(
                                      IDfPermit.DF_ACCESS_PERMIT_STR,
                                      accessorName,
                                      getPermitString(perm),
                                      accessorName
                                    ) );
        StringTokenizer st = new StringTokenizer( extPerm, ",");
        while ( st.hasMoreTokens() )
        {
            pws.addNewPermit( new Permit(
                                          IDfPermit.DF_EXTENDED_PERMIT_STR,
                                          accessorName,
                                          st.nextToken(),
                                          accessorName
                                        ) );
        }
        args.add("component", "extendedaddaccessor");
        args.add("accessorName",accessorName);
        args.add("objectName",getString("MSG_ACCESSOR_TITLE"));
        args.add(PERMIT_TYPE,IDfPermit.DF_ACCESS_PERMIT_STR);
        args.add(PERMIT,pws.toString());
        args.add(EXT_PERMIT_READONLY, "false");
        // The editor's own arguments travel encoded inside the "componentArgs" argument of the
        // container.
        ArgumentList nestedArgs  = new ArgumentList();
        nestedArgs.add("componentArgs",ArgumentList.encode(args));
        nestedArgs.add("component", "extendedaddaccessor");
        setComponentNested("combocontainer", nestedArgs,this.getContext(), this);

    }

    /**
     * Opens the editor for one group row; the "accessor" argument names the group, and its current
     * basic and extended defaults are read from m_groupDefaults.
     */
    public void onEditGroupDefault( Button button, ArgumentList args )
    {
        validate();
        if (getIsValid())
        {
            m_EditGroupPerm = true;

            String accessorName = args.get("accessor");
            String permitType = IDfPermit.DF_ACCESS_PERMIT_STR;
            ArgumentList componentArgs = new ArgumentList();
            componentArgs.add("component", "extendedaddaccessor");
            componentArgs.add(ACCESSOR_NAME, accessorName);
            componentArgs.add(OBJECT_NAME, getString("MSG_ACCESSOR_TITLE"));
            componentArgs.add(PERMIT_TYPE, permitType);
            componentArgs.add(PERMIT, getPermitValuesString(permitType, accessorName));
            componentArgs.add(EXT_PERMIT_READONLY, "false");

            ArgumentList nestedArgs  = new ArgumentList();
            nestedArgs.add("componentArgs",ArgumentList.encode(componentArgs));
            nestedArgs.add("component", "extendedaddaccessor");
            setComponentNested("combocontainer", nestedArgs, this.getContext(), this);
        }
    }

    /**
     * The room is saved before the banner is handled, so permit changes persist even when
     * setGraphic rejects the file and returns false.
     */
    public boolean onCommitChanges() {
         updateRoom();  
         return setGraphic();
    }

    /**
     * Expects the map's "permissions" entry to hold a Vector of Hashtables with "permitType",
     * "permit" (a serialized working set) and "accessorName". Each entry's new and removed permits
     * are applied to the target chosen by the edit flags. A null map or a missing list leaves the
     * state unchanged.
     */
    public void onReturn(Form form, Map map)
    {
       if(null != map)
       {
         Vector permitList = (Vector)map.get("permissions");
         if ( permitList != null )
         {
             for ( int i=0; i< permitList.size();i++)
             {
                Hashtable perm = (Hashtable)permitList.elementAt(i);
          
                if ( perm != null )
                {
                    String strPermitType = (String)perm.get("permitType");
                    PermissionsWorkingSet pws = PermissionsWorkingSet.deSerialize((String)perm.get("permit"));

                    // For a group, every existing basic and extended permit of that accessor is
                    // dropped first, so the editor's new permits fully replace the old ones.
                    if(m_EditGroupPerm)
                    {
                        String strAccessorName = (String)perm.get("accessorName");
                        m_groupDefaults.removeAll( m_groupDefaults.getPermitsByTypeandName(IDfPermit.DF_ACCESS_PERMIT_STR, strAccessorName));
                        m_groupDefaults.removeAll( m_groupDefaults.getPermitsByTypeandName(IDfPermit.DF_EXTENDED_PERMIT_STR, strAccessorName));
                        m_groupDefaults.addAll( pws.getNewPermits() );
                        m_groupDefaults.removeAll( pws.getRemovedPermits() );
                    }
                    else
                    {
                        // Nets out additions and removals into a fresh set, then walks its permits
                        // of the returned type.
                        PermissionsWorkingSet pws2 = new PermissionsWorkingSet();
                        pws2.addAll( pws.getNewPermits() );
                        pws2.removeAll( pws.getRemovedPermits() );
                        Collection beapList = pws2.getPermitsByType(strPermitType);
                        beapList = pws2.getPermitsByType(strPermitType);
                        Iterator iter = beapList.iterator();
                        while ( iter.hasNext() )
                        {
                            Permit permitItem = (Permit)iter.next();
                            Collection xperms = pws2.getPermitsByTypeandName( IDfPermit.DF_EXTENDED_PERMIT_STR, permitItem.getAccessorName() );
                            String nlsBasic = permitItem.getPermitValue();
                            // Turns the accessor's extended permits into the upper-case comma form
                            // stored in the owner and contributor fields, so the equals test
                            // compares like with like.
                            String strPerm = getInternalPermissionString(xperms);
                            IDfPermit idf = permitItem.getIdfPermit();
                            if(m_EditOwnerPerm)
                            {
                                if ( ( m_ownerPerm != idf.getPermitValueInt() ) || ( !m_ownerExtPerm.equals(strPerm)) )
                                {
                                    m_ownerPerm = idf.getPermitValueInt();
                                    m_ownerExtPerm = strPerm;
                                    m_hasPermissionsChanged = true;

                                }
                            }
                            else
                            {
                                if ( ( m_contributorPerm != idf.getPermitValueInt() ) || ( !m_contributorExtPerm.equals(strPerm)) )
                                {
                                    m_contributorPerm = idf.getPermitValueInt();
                                    m_contributorExtPerm = strPerm;
                                    m_hasPermissionsChanged = true;
                                }
                            }

                            // Now lets update the label on the roomSettings page.
                            updateDisplay(nlsBasic,strPerm);
                        }
                    }
                }
            } // end for loop
            // The grid is rebuilt once after all entries are applied, and the flag is reset so a
            // later owner or contributor edit is not mistaken for a group edit.
            if(m_EditGroupPerm)
            {
                updatePermitTable();
                m_EditGroupPerm = false;
            }
        } // end if permit list != null
     } //end if !=null

    } // end on Return;

    /**
     * Relabels the owner or contributor row, depending on m_EditOwnerPerm; the basic label uses
     * the resource key "MSG_" plus the upper-cased permit value, e.g. "write" gives "MSG_WRITE".
     */
    protected void updateDisplay(String basic, String xperms)
    {
        if(m_EditOwnerPerm)
        {
            Label ownerPermLabel = (Label)getControl("OwnerPermitLabel", Label.class);
            ownerPermLabel.setLabel(getString("MSG_" + basic.toUpperCase() ));

            Label ownerXPermLabel = (Label)getControl("OwnerExtPermitLabel", Label.class);
            ownerXPermLabel.setLabel(translateDisplay(xperms));
       }
       else
       {
           Label ownerPermLabel = (Label)getControl("ContributorPermitLabel", Label.class);
           ownerPermLabel.setLabel(getString("MSG_" + basic.toUpperCase() ));

           Label ownerXPermLabel = (Label)getControl("ContributorExtPermitLabel", Label.class);
           ownerXPermLabel.setLabel(translateDisplay(xperms));
       }
    }

    /**
     * Joins the translated display text of each permit with ", " and cuts the final two
     * characters; an empty collection gives "".
     */
    protected String getNlsPermissionString(Collection col)
    {
        StringBuffer strBuff = new StringBuffer();
        Iterator iter = col.iterator();
        while(iter.hasNext())
        {
             Permit perm = (Permit)iter.next();
             strBuff.append(translateDisplay(perm.getPermitValue().toUpperCase()));
             strBuff.append(", ");
        }
        if(strBuff.length() > 0)
            return strBuff.substring(0,strBuff.length() - 2);
        else return strBuff.toString();
    }

    /**
     * Joins the upper-cased permit values with commas, e.g. values "change_state" and
     * "change_owner" give "CHANGE_STATE,CHANGE_OWNER"; the last character cut is the trailing
     * comma, and an empty collection gives "".
     */
    protected String getInternalPermissionString(Collection col)
    {
        StringBuffer strBuff = new StringBuffer();
        Iterator iter = col.iterator();
        while(iter.hasNext())
        {
            Permit perm = (Permit)iter.next();
            strBuff.append(perm.getPermitValue().toUpperCase());
            strBuff.append(",");
        }
        if(strBuff.length() > 0)
           return strBuff.substring(0,strBuff.length() - 1);
        else return strBuff.toString();
    }


    /**
     * Maps levels 1 through 7 to localized names; any other value yields an empty string.
     */
    protected String translatePermit(int perm)
    {
        String strReturn = "";
        if (perm == 1) strReturn = getString("MSG_NONE");
        if (perm == 2) strReturn = getString("MSG_BROWSE");
        if (perm == 3) strReturn = getString("MSG_READ");
        if (perm == 4) strReturn = getString("MSG_RELATE");
        if (perm == 5) strReturn = getString("MSG_VERSION");
        if (perm == 6) strReturn = getString("MSG_WRITE");
        if (perm == 7) strReturn = getString("MSG_DELETE");
        return strReturn;
    }

    /**
     * Returns the permit value names used when building Permit objects for the editor; values
     * outside 1 through 7 give "".
     */
    private String getPermitString( int perm ) {
        String retVal = "";
        switch (perm) {
        case 1 :
            retVal = "None";
            break;
        case 2 :
            retVal = "Browse";
            break;
        case 3 :
            retVal = "Read";
            break;
        case 4 :
            retVal = "Relate";
            break;
        case 5 :
            retVal = "Version";
            break;
        case 6 :
            retVal = "Write";
            break;
        case 7 :
            retVal = "Delete";
            break;
        }
        
        return retVal; 
    }
    
    /**
     * Looks for each known extended permit name anywhere in the text, so the order of the output
     * is fixed by these checks and not by the input. Each match adds ", " plus its localized text,
     * and deleteCharAt(0) then removes the comma before the first entry. Input with no known names
     * gives "".
     */
    protected String translateDisplay( String e )
    {
      StringBuffer sb = new StringBuffer();
      if (e.indexOf("EXECUTE_PROC") > -1)
        sb.append(", ").append(getString("MSG_EXECUTE_PROCEDURE"));
      if (e.indexOf("CHANGE_LOCATION") > -1)
        sb.append(", ").append(getString("MSG_CHANGE_LOCATIONS"));
      if (e.indexOf("CHANGE_STATE") > -1)
        sb.append(", ").append(getString("MSG_CHANGE_STATE"));
      if (e.indexOf("CHANGE_PERMIT") > -1)
        sb.append(", ").append(getString("MSG_CHANGE_PERMISSIONS"));
      if (e.indexOf("CHANGE_OWNER") > -1)
        sb.append(", ").append(getString("MSG_CHANGE_OWNERSHIP"));
      if (e.indexOf("DELETE_OBJECT") > -1)
        sb.append(", ").append(getString("MSG_EXTENDED_DELETE"));
       // take the leading ',' out of the string before returning.
      if (sb.length() > 0) {
        sb.deleteCharAt(0);
      }
      return sb.toString();
    }

    /**
     * Reads the repository's "folder_security" setting into hasFolderSecurity and shows the folder
     * security message only when it is true.
     */
    private boolean folderSecurityCheck(){
    	IDfSession ses = this.getDfSession();
    	try {
			hasFolderSecurity = ses.getDocbaseConfig().getBoolean("folder_security");
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		}
    	Label MSG_FS_TEXT = (Label) this.getControl(MSG_FOLDER_SECURITY, Label.class);
    	MSG_FS_TEXT.setVisible(hasFolderSecurity);
    	return hasFolderSecurity;
    }


    /**
     * Returns false, leaving the banner unchanged, when a file is not jpeg, gif or png, or when
     * the checkbox is on and a path was typed but no file arrived. Without a file, an unchecked
     * box destroys any existing banner.
     */
    private boolean setGraphic()
    {
     try{
            Checkbox roomBannerCheckBox = (Checkbox) this.getControl(ROOM_BANNER_CHECK, Checkbox.class);
            FileBrowse fb = (FileBrowse)getControl(UPLOAD_BUTTON, FileBrowse.class);
            File oFile = fb.getFile();
            Label invalidbanner = (Label) getControl(INVALID_BANNER, Label.class);

            if ( oFile != null )
            {
            	IRoom room = (IRoom)getDfSession().getObject( new DfId(m_strRoomId) );
            	// The format is inferred from the path in the browse control, with an empty format
            	// hint.
            	DfFormatRecognizer dfFormatRecognizer = new DfFormatRecognizer(this.getDfSession(), fb.getValue(),"");
            	String format = dfFormatRecognizer.getDefaultSuggestedFileFormat();
            	if ((format == null) || !(format.equals("jpeg") || format.equals("gif") || format.equals("png")))
            	{
                    invalidbanner.setVisible(true);
                    return false;
            	}
                IDfSysObject sysObject = room.getBannerGraphic();
                // Creates the banner object only when the room has none, so a new upload replaces
                // the content of an existing banner.
                if (sysObject == null)
                {
                    sysObject = room.createBannerGraphic();
                }
                sysObject.setContentType(format);
                sysObject.setFile(oFile.getPath());
                sysObject.save();
                // Ticks the checkbox after a successful upload, so the form matches the banner
                // that now exists.
                roomBannerCheckBox.setValue(true);
                invalidbanner.setVisible(false);
            }
            else if ( !roomBannerCheckBox.getValue() )
            {
                IRoom room = (IRoom)getDfSession().getObject( new DfId(m_strRoomId) );
                IDfSysObject sysObject = room.getBannerGraphic();
                if ( sysObject != null ) sysObject.destroy();
            }
            else if ( roomBannerCheckBox.getValue() && fb.getValue() != null && fb.getValue().length() > 0)
            {
                invalidbanner.setLabel(getString("MSG_INVALID_FILEPATH"));
                invalidbanner.setVisible(true);
                return false;
            }
    	} catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
        return true;
   }

    /**
     * Writes changes only when the login user is a room owner, and saves the room once, only if at
     * least one value actually differs.
     */
    private void updateRoom()
    {
      try {

        String strLoginUser = getDfSession().getLoginUserName();
        IDfPersistentObject roomObject = getDfSession().getObject( new DfId(m_strRoomId));
        // Refreshes the object before reading the role and writing changes.
        roomObject.fetch(null);
        // role 2 is the room owner
        boolean isRoomOwner = ((IRoomMembership)roomObject).getUserRole(strLoginUser) == 2;
        if (isRoomOwner)
        {
            boolean needToSave = false;
            IRoom roomObj = (IRoom) roomObject;
            if(m_hasPermissionsChanged)
            {
                // All four defaults are written together, even when only one of owner or
                // contributor was edited.
                roomObj.setDefaultOwnerPermit(m_ownerPerm);
                roomObj.setDefaultOwnerExtPermit(m_ownerExtPerm);
                roomObj.setDefaultContributorPermit(m_contributorPerm);
                roomObj.setDefaultContributorExtPermit(m_contributorExtPerm);
                needToSave = true;

            }

            Radio uRadio = (Radio)getControl(OWNERS_UNGOVERN_RADIO, Radio.class);
            // The radio value is compared with the stored setting, so leaving it unchanged does
            // not force a save.
            if ( uRadio.getValue() != roomObj.getOnlyOwnersUngovern() )
            {
                roomObj.setOnlyOwnersUngovern(uRadio.getValue());
                needToSave = true;

            }
         //Extended permit.
            if ( roomObj instanceof IRoom2 )
            {
                IRoom2 room2Obj = (IRoom2) roomObj;
                // Removed group permits are cleared before new ones are set, so a permit replaced
                // in the editor ends up with its new value.
                Iterator iter = m_groupDefaults.getRemovedPermits().iterator();
                while ( iter.hasNext() )
                {
                    Permit perm = (Permit)iter.next();
                    room2Obj.clearDefaultPermit( perm.getIdfPermit() );
                    needToSave = true;
                }
                iter = m_groupDefaults.getNewPermits().iterator();
                while ( iter.hasNext() )
                {
                    Permit perm = (Permit)iter.next();
                    room2Obj.setDefaultPermit( perm.getIdfPermit() );
                    needToSave = true;
                }
            }
            if(needToSave) roomObject.save();
        }
      } catch (DfException e) {
          throw new WrapperRuntimeException(e);
      }
    }

    /**
     * Loads the room's defaults into the fields and sets the radios, checkbox and banner message;
     * both "Text" and working extended-permit fields start from the same upper-cased value.
     */
    private void initControls()
    {
        try {

            IRoom room = (IRoom) getDfSession().getObject(new DfId(m_strRoomId) );
            m_contributorPerm = room.getDefaultContributorPermit();
            m_contributorExtPermText = (room.getDefaultContributorExtPermit()).toUpperCase();
            m_ownerPerm = room.getDefaultOwnerPermit();
            m_ownerExtPermText = (room.getDefaultOwnerExtPermit()).toUpperCase();
            m_ownerExtPerm = m_ownerExtPermText;
            m_contributorExtPerm = m_contributorExtPermText;
            if ( room instanceof IRoom2 )
            {
                // Group defaults exist only for IRoom2 rooms.
                initExtendedDefaults( (IRoom2) room );
            }
            boolean roomBannerExists = (room.getBannerGraphic() != null);

            // The two radios are set to opposite values, so exactly one of them shows as selected.
            Radio radio = (Radio)getControl(OWNERS_UNGOVERN_RADIO, Radio.class);
             radio.setValue(room.getOnlyOwnersUngovern());
            radio = (Radio)getControl(ANY_UNGOVERN_RADIO, Radio.class);
            radio.setValue(!room.getOnlyOwnersUngovern());

            Checkbox roomBannerChkBox = (Checkbox)getControl(ROOM_BANNER_CHECK, Checkbox.class);
            roomBannerChkBox.setValue(roomBannerExists);
            Label invalidbanner = (Label) getControl(INVALID_BANNER, Label.class);
            invalidbanner.setVisible(false);

        } catch (DfException e) {
          throw new WrapperRuntimeException(e);
        }
    }

    private void initPermissionLabels()
    {
    	((Label)getControl("ContributorPermitLabel", Label.class)).setLabel(translatePermit(m_contributorPerm));
    	((Label)getControl("ContributorExtPermitLabel", Label.class)).setLabel(translateDisplay(m_contributorExtPermText));
    	((Label)getControl("OwnerPermitLabel", Label.class)).setLabel(translatePermit(m_ownerPerm));
    	((Label)getControl("OwnerExtPermitLabel", Label.class)).setLabel(translateDisplay(m_ownerExtPermText));
    }

    /**
     * Builds m_groupDefaults from the room's default permits. It keeps only permits whose accessor
     * is a group currently in the room, and gives each group that has none a "None" basic permit.
     * All entries are added as original permits, and the grid is then filled.
     */
    private void initExtendedDefaults(IRoom2 roomObj) throws DfException
    {
//      Extended defaults.
        IDfList defaultPermits = roomObj.getDefaultPermits();
//      define the group that will be in the dialog, from the accessors return value
        IDfList accessorVal = roomObj.getRoomMembership().getGroups("group_name, group_display_name",0);
        // Maps group name to display name; it doubles as the membership test for the default
        // permits.
        Map groupMap = new TreeMap();
        m_groupDefaults = new PermissionsWorkingSet();
        for(int i=0; i < accessorVal.getCount(); i++)
        {
            IDfTypedObject groupRow = (IDfTypedObject)accessorVal.get(i);
            groupMap.put( groupRow.getString("group_name"), groupRow.getString("group_display_name") );
        }
        for ( int i = 0; i < defaultPermits.getCount(); i++ )
        {
            IDfPermit permit = (IDfPermit)defaultPermits.get(i);

        // only keep permits of groups in the room
            if (groupMap.containsKey(permit.getAccessorName()))
            {
                Permit p = new Permit(permit);
                // Copies the group's display name onto the permit, since the stored permit carries
                // only the accessor name.
                p.setAccessorDisplayName(groupMap.get(permit.getAccessorName()).toString());
                m_groupDefaults.addOrigPermit(p);
            }
        }

//      Add defaults for each of the existing groups if they don't have defaults.
        for ( int i = 0; i < accessorVal.getCount(); i++)
        {
            IDfTypedObject groupRow = (IDfTypedObject)accessorVal.get(i);
            Collection defaults = m_groupDefaults.getPermitsByName( groupRow.getString("group_name") );
            if ( defaults.isEmpty() )
            {
                m_groupDefaults.addOrigPermit( new Permit(IDfPermit.DF_ACCESS_PERMIT_STR, groupRow.getString("group_name"), "None", groupRow.getString("group_display_name") ) );
            }
        }
        updatePermitTable();
    }

    /**
     * For a user who is not an owner, hides the upload control and the two button panels, and
     * disables the banner checkbox and both radios, so the page becomes read-only.
     */
    private void initButtons()
    {
        if(!isUserOwner())
        {
            FileBrowse fb = (FileBrowse)getControl(UPLOAD_BUTTON, FileBrowse.class);
            fb.setVisible(false);
            Checkbox roomBannerCheckBox = (Checkbox) getControl(ROOM_BANNER_CHECK, Checkbox.class);
            roomBannerCheckBox.setEnabled(false);

            ( (Panel) getControl(CONTRIBUTOR_BUTTON_PANEL, Panel.class) ).setVisible(false);
            ( (Panel) getControl(OWNER_BUTTON_PANEL, Panel.class) ).setVisible(false);
            Radio uRadio = (Radio)getControl(OWNERS_UNGOVERN_RADIO, Radio.class);
            uRadio.setEnabled(false);
            uRadio = (Radio)getControl(ANY_UNGOVERN_RADIO, Radio.class);
            uRadio.setEnabled(false);
        }
    }

    /**
     * Loads the room again on every call; role 2 is compared just as in updateRoom.
     */
    private boolean isUserOwner()
    {
        try {

            String strLoginUser = getDfSession().getLoginUserName();
            IRoomMembership roomMembership = (IRoomMembership) getDfSession().getObject( new DfId(m_strRoomId));
            // role 2 is the room owner
            return roomMembership.getUserRole(strLoginUser) == 2;
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }

    }

    /**
     * Adds one row per basic access permit in m_groupDefaults, with its localized basic name, the
     * group's translated extended permits, and the serialized combined permits. The is_owner
     * column holds "true" or "false" for the login user, checked once per rebuild. Rows are sorted
     * by display name after the result set is handed to the grid.
     */
    private void updatePermitTable()
    {
        boolean amIOwner = isUserOwner();
        TableResultSet results = new TableResultSet( COLUMN_NAMES );
        Iterator iter = m_groupDefaults.getPermitsByType( IDfPermit.DF_ACCESS_PERMIT_STR).iterator();
        while ( iter.hasNext() )
        {
            Permit permit = (Permit)iter.next();
            String accessorName = permit.getAccessorName();
            String strBasic = "";
            String basic = permit.getPermitValue();
            if ( basic != null )
                strBasic = getString("MSG_" + basic.toUpperCase() );
            String xperm = getNlsPermissionString(m_groupDefaults.getPermitsByTypeandName(IDfPermit.DF_EXTENDED_PERMIT_STR, accessorName));
            String perm = getPermitValuesString(IDfPermit.DF_ACCESS_PERMIT_STR, accessorName);
            String [] colValues = { accessorName,strBasic, xperm, permit.getAccessorDisplayName(),
                                    permit.getPermitType(), perm, Boolean.toString(amIOwner) };
            results.add( colValues);
        }
        Datagrid pDg = (Datagrid)getControl(PERMISSION_TABLE, Datagrid.class);
        pDg.getDataProvider().setScrollableResultSet(results);
        results.sort("accessor_display_name", 0, 1);
    }

    /**
     * Serializes the accessor's permits of the given type together with their extended
     * counterparts: basic access is paired with extended permits, and access restrictions with
     * extended restrictions. Other types get no extra permits.
     */
    private String getPermitValuesString( String permitType, String accessorname )
    {
        Collection col = m_groupDefaults.getPermitsByTypeandName(permitType, accessorname);
        if (IDfPermit.DF_ACCESS_PERMIT_STR.equals(permitType))
            col.addAll( m_groupDefaults.getPermitsByTypeandName(IDfPermit.DF_EXTENDED_PERMIT_STR, accessorname) );
        else if (IDfPermit.DF_ACCESS_RESTRICTION_STR.equals(permitType))
            col.addAll( m_groupDefaults.getPermitsByTypeandName(IDfPermit.DF_EXTENDED_RESTRICTION_STR, accessorname) );
        PermissionsWorkingSet pws = new PermissionsWorkingSet();
        pws.addAll( col );
        return pws.toString();
    }

    /**
     * Callback given to the membership control; it removes every default permit of the named group
     * and rebuilds the grid. It does nothing when group defaults were never built or the room is
     * not IRoom2.
     */
    public class RemoveNewGroupEntry
    {
        public void removeNewEntry(String removeAccessorName)
        {
            try
            {
                IRoom roomObj = (IRoom) getDfSession().getObject( new DfId(m_strRoomId) );
                if(m_groupDefaults != null && roomObj instanceof IRoom2)
                {
                    Collection cRemove = null;
                    cRemove = m_groupDefaults.getPermitsByName(removeAccessorName);
                    Iterator iter = cRemove.iterator();
                    while ( iter.hasNext() ) m_groupDefaults.removePermit((Permit)iter.next());
                    updatePermitTable();
                }
            }
            catch(DfException de)
            {
                throw new WrapperRuntimeException(de);
            }
        }
    }

    /**
     * Callback given to the membership control; it adds a "None" default for the first room group
     * found without any permits, then rebuilds the grid.
     */
    public class AddNewGroupEntry
    {
        public void addNewEntry()
        {
            try
            {
                IRoom roomObj = (IRoom) getDfSession().getObject( new DfId(m_strRoomId) );
                if(m_groupDefaults != null && roomObj instanceof IRoom2)
                {
                    IDfList idfAccessorVal = roomObj.getRoomMembership().getGroups("group_name, group_display_name",0);
                    for(int j=0; j < idfAccessorVal.getCount(); j++)
                    {
                        IDfTypedObject groupRow = (IDfTypedObject)idfAccessorVal.get(j);
                        Collection cRemoveAccessors = m_groupDefaults.getPermitsByName( groupRow.getString("group_name") );
                        if(cRemoveAccessors.isEmpty())
                        {
                            m_groupDefaults.addOrigPermit(new Permit(IDfPermit.DF_ACCESS_PERMIT_STR, groupRow.getString("group_name"), "None", groupRow.getString("group_display_name")));
                            // Stops after one group, so each call adds at most one row even if
                            // several groups lack defaults.
                            break;
                        }
                    }
                    updatePermitTable();
                }
            }
            catch(DfException de)
            {
                throw new WrapperRuntimeException(de);
            }
        }
    }
}
