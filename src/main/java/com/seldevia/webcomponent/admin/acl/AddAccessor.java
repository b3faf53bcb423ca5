/*
 * Builds the form that sets one accessor's permissions on an access control list: a basic level
 * picked by one of seven radios, plus five extended rights shown as checkboxes. onInit reads the
 * accessor name and the two permission numbers from the arguments, falling back to the read level
 * and mask 0. It fills the controls unless a parent ComboContainer has already propagated a value
 * into them. onCommitChanges reads the controls back, rebuilds both numbers and appends an entry
 * to the top form's "permissions" return value. The extended number is encoded and decoded only
 * through dmExtendedPermission, so its inverted low bits are handled the same way in both
 * directions.
 */
package com.seldevia.webcomponent.admin.acl;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.component.ComboContainer;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;

import java.util.Hashtable;
import java.util.Vector;

public class AddAccessor
    extends Component
{

  /**
   * Constructor for the control.
   *
   */
  public AddAccessor() {
    super();

  }

  /**
   * On init method for the control.
   *
   * @param args The argument list
   */
  public void onInit(ArgumentList args) {
    super.onInit(args);

    //get any properties from the arglist
    m_accessorName = args.get("accessorName");
    // The basic permit is a level code from 1 (none) to 7 (delete); the extended permit is the raw
    // bit mask that dmExtendedPermission decodes.
    String strBasicPermit = args.get("basicpermit");
    String strExtPermit = args.get("extpermit");
    String strReadOnly = args.get("extpermit_readonly");

    // If we do not have initialization data, proceed with default values.
    if ((strBasicPermit != null) && (strExtPermit != null)) {
      try {
        m_basicPermission = Integer.parseInt(strBasicPermit);
        m_extPermission = Integer.parseInt(strExtPermit);
      } catch (NumberFormatException e) {}
    } else {
      m_basicPermission = DEFAULT_BASIC_PERMISSION;
      m_extPermission = DEFAULT_EXTENDED_PERMISSION;
    }

    //get the controls
    Label nameControl = (Label)getControl(ACCESSOR_NAME, Label.class);
    Checkbox epControl = (Checkbox)getControl(ACL_EXT_EP, Checkbox.class);
    Checkbox clControl = (Checkbox)getControl(ACL_EXT_CL, Checkbox.class);
    Checkbox csControl = (Checkbox)getControl(ACL_EXT_CS, Checkbox.class);
    Checkbox cpControl = (Checkbox)getControl(ACL_EXT_CP, Checkbox.class);
    Checkbox coControl = (Checkbox)getControl(ACL_EXT_CO, Checkbox.class);

    //set the name
    nameControl.setLabel(m_accessorName);
    nameControl.setEnabled(false);

    ComboContainer combo = null;
    Control parentControl = (Control) getContainer();
    // Only a ComboContainer parent can report that a control's value came from propagation; with
    // any other parent, or none, every control is set from the numbers.
    if(parentControl != null && parentControl instanceof ComboContainer)
    {
        combo = (ComboContainer)parentControl;
    }


    //set basic permissions
    Radio basicPermitControl = null;
    // The level code picks which radio to turn on; for example the default 3 selects the "read"
    // radio. Codes outside 1 to 7 leave every radio as it is.
    switch(m_basicPermission)
    {
      case 1:
        basicPermitControl = (Radio)getControl(ACL_NONE, Radio.class);
        break;

      case 2:
        basicPermitControl = (Radio)getControl(ACL_BROWSE, Radio.class);
        break;

      case 3:
        basicPermitControl = (Radio)getControl(ACL_READ, Radio.class);
        break;

      case 4:
        basicPermitControl = (Radio)getControl(ACL_RELATE, Radio.class);
        break;

      case 5:
        basicPermitControl = (Radio)getControl(ACL_VERSION, Radio.class);
        break;

      case 6:
        basicPermitControl = (Radio)getControl(ACL_WRITE, Radio.class);
        break;

      case 7:
        basicPermitControl = (Radio)getControl(ACL_DELETE, Radio.class);
        break;

      default:
        break;
    }

    if(basicPermitControl != null)
    {
        // A value already propagated through the combo container is kept rather than overwritten
        // by the initial argument.
        if(combo == null || !combo.isValueSetByPropagation(basicPermitControl))
        {
                basicPermitControl.setValue(true);
        }
    }

    //set extended permissions
    dmExtendedPermission extPermit = new dmExtendedPermission(m_extPermission);

    // Decoding goes through dmExtendedPermission because bits 0 and 1 are stored inverted: with
    // the default mask 0 the execute-procedure and change-location boxes start checked, while
    // change-state, change-permissions and take-ownership start unchecked.
    if(combo == null || !combo.isValueSetByPropagation(epControl))
    {
        epControl.setValue(extPermit.getPermit(dmExtendedPermission.EXECUTE_PROCEDURE_BIT));
    }
    if(combo == null || !combo.isValueSetByPropagation(clControl))
    {
        clControl.setValue(extPermit.getPermit(dmExtendedPermission.CHANGE_LOCATION_BIT));
    }
    if(combo == null || !combo.isValueSetByPropagation(csControl))
    {
        csControl.setValue(extPermit.getPermit(dmExtendedPermission.CHANGE_STATE_BIT));
    }
    if(combo == null || !combo.isValueSetByPropagation(cpControl))
    {
        cpControl.setValue(extPermit.getPermit(dmExtendedPermission.CHANGE_PERMISSIONS_BIT));
    }
    if(combo == null || !combo.isValueSetByPropagation(coControl))
    {
        coControl.setValue(extPermit.getPermit(dmExtendedPermission.TAKE_OWNERSHIP_BIT));
    }

    // Only the text "true", in any letter case, makes the extended checkboxes read-only; the basic
    // radios stay editable.
    if ((strReadOnly != null) && Boolean.valueOf(strReadOnly).booleanValue())
    {
    epControl.setEnabled(false);
    clControl.setEnabled(false);
    csControl.setEnabled(false);
    cpControl.setEnabled(false);
    coControl.setEnabled(false);
  }

  }

  /**
   * Returns false and changes nothing when validation fails; otherwise it re-derives both numbers
   * from the controls and records them for the hosting container.
   */
  public boolean onCommitChanges()
  {

    if (getIsValid())
    {
      //determine the basic permission from the selected radio
      if(((Radio)getControl(ACL_NONE)).getValue())
      {
        m_basicPermission = 1;
      }
      else if (((Radio)getControl(ACL_BROWSE)).getValue())
      {
      m_basicPermission = 2;
      }
      else if (((Radio)getControl(ACL_READ)).getValue())
      {
        m_basicPermission = 3;
      }
      else if (((Radio)getControl(ACL_RELATE)).getValue())
      {
      m_basicPermission = 4;
      }
      else if (((Radio)getControl(ACL_VERSION)).getValue())
      {
      m_basicPermission = 5;
      }
      else if (((Radio)getControl(ACL_WRITE)).getValue())
      {
        m_basicPermission = 6;
      }
      else if (((Radio)getControl(ACL_DELETE)).getValue())
      {
      m_basicPermission = 7;
      }

      //create an extended permission
      Checkbox epControl = (Checkbox)getControl(ACL_EXT_EP);
      Checkbox clControl = (Checkbox)getControl(ACL_EXT_CL);
      Checkbox csControl = (Checkbox)getControl(ACL_EXT_CS);
      Checkbox cpControl = (Checkbox)getControl(ACL_EXT_CP);
      Checkbox coControl = (Checkbox)getControl(ACL_EXT_CO);
      // Starting from 0 and writing all five bits makes the mask depend only on the checkboxes:
      // all unchecked gives 3 (bits 0 and 1 set, meaning denied), all checked gives 65536 + 131072
      // + 262144 = 458752.
      dmExtendedPermission extPermit = new dmExtendedPermission((int) 0);
      setExtendedPermission(extPermit, epControl, dmExtendedPermission.EXECUTE_PROCEDURE_BIT);
      setExtendedPermission(extPermit, clControl, dmExtendedPermission.CHANGE_LOCATION_BIT);
      setExtendedPermission(extPermit, csControl, dmExtendedPermission.CHANGE_STATE_BIT);
      setExtendedPermission(extPermit, cpControl, dmExtendedPermission.CHANGE_PERMISSIONS_BIT);
      setExtendedPermission(extPermit, coControl, dmExtendedPermission.TAKE_OWNERSHIP_BIT);
      m_extPermission = extPermit.getPermissions();

      //Get the parent container
      Form p = getTopForm();
      // Without a Container as top form the fields are updated but no entry is recorded.
      if (p instanceof Container)
      {
        Container container = (Container)p;

        //get the permissions table
        Vector perms = (Vector)container.getReturnValue("permissions");
        // The vector carries over between commits: each successful commit appends a new entry, so
        // committing twice for the same accessor leaves two entries.
        if (perms == null)
        {
        perms = new Vector();
        }

        //create an entry for the accessor and basic and extended permissions
        Hashtable permit = new Hashtable();
        // Both numbers are stored as decimal strings, the same format onInit parses from
        // "basicpermit" and "extpermit".
        permit.put("accessorName", m_accessorName);
        permit.put("basicpermit", Integer.toString(m_basicPermission));
        permit.put("extpermit", Integer.toString(m_extPermission));

        //put the entry in the permissions table and set the return value of the container
        perms.add(permit);
        container.setReturnValue("permissions", perms);
      }
      return true;
    }
    return false;
    }

    /**
     * Copies one checkbox into one bit position; setPermit handles the inverted sense of the low
     * bits, so a checked box always means granted.
     */
    private void setExtendedPermission(dmExtendedPermission p,
                        Checkbox cb,
                        int bitpos)
    {
    if(cb.getValue())
    {
        p.setPermit(true, bitpos);
    }
    else
    {
        p.setPermit(false, bitpos);
    }
    }

  /**
   * For MSG_OBJECT the text comes from the hosting container's component arguments, preferring
   * "objectName" and falling back to "accessorName"; any other key, or an empty result, is
   * resolved by the superclass.
   */
  public String getString(String key)
  {
  String val = null;
  if(key.equals("MSG_OBJECT"))
  {
    //set the message based on the passed-in object name --
    //this requires a bit of digging
    Form p = getTopForm();
      if(p instanceof Container)
    {
          Container pc = (Container)p;
          val = (String)pc.getContainedComponentArgs().get("objectName");
          if(val == null || val.length() == 0)
          {
              val = (String)pc.getContainedComponentArgs().get("accessorName");
          }
    }

  }
    if(val == null || val.length() == 0)
    {
    val = super.getString(key);
    }
    return val;
  }

  public boolean stringExists(String key)
  {
    boolean exists = false;
    // MSG_OBJECT is reported present even though getString may end up resolving it through the
    // superclass.
    if(key.equals("MSG_OBJECT"))
    {
      exists = true;
    }
    else
    {
      exists = super.stringExists(key);
    }
    return exists;
  }

  //member vars
  private String m_accessorName = null;
  /**
   * Level code 1 to 7, matching the codes PermissionValueFormatter turns into text.
   */
  private int m_basicPermission = (int)0;
  /**
   * Extended mask in dmExtendedPermission's encoding, where bits 0 and 1 are set to deny and bits
   * 16 to 18 are set to allow.
   */
  private int m_extPermission = (int)0;

  //constants
  public static final String ACCESSOR_NAME ="accessor_name";
  public static final String ACL_NONE ="none";
  public static final String ACL_BROWSE ="browse";
  public static final String ACL_READ ="read";
  public static final String ACL_RELATE ="relate";
  public static final String ACL_VERSION ="version";
  public static final String ACL_WRITE ="write";
  public static final String ACL_DELETE ="delete";
  public static final String ACL_EXT_EP = "execute_proc";
  public static final String ACL_EXT_CL = "change_location";
  public static final String ACL_EXT_CS = "change_state";
  public static final String ACL_EXT_CP = "change_permit";
  public static final String ACL_EXT_CO = "change_owner";
  public static final String ACL_ALLOW_EP = "_allow_execute_proc";
  public static final String ACL_ALLOW_CL = "_allow_change_location";
  public static final String ACL_ALLOW_CS = "_allow_change_state";
  public static final String ACL_ALLOW_CP = "_allow_change_permit";
  public static final String ACL_ALLOW_CO = "_allow_change_owner";

  /**
   * These hold bit positions, not mask values; the mask is 1 shifted left by the position, for
   * example 1 << 16 = 65536 for change state.
   */
  public static final int EXECUTE_PROCEDURE_BIT    = dmExtendedPermission.EXECUTE_PROCEDURE_BIT;         // 2^0
  public static final int CHANGE_LOCATION_BIT      = dmExtendedPermission.CHANGE_LOCATION_BIT;           // 2^1
  public static final int CHANGE_STATE_BIT         = dmExtendedPermission.CHANGE_STATE_BIT;        // 2^16
  public static final int CHANGE_PERMISSIONS_BIT   = dmExtendedPermission.CHANGE_PERMISSIONS_BIT;  // 2^17
  public static final int TAKE_OWNERSHIP_BIT       = dmExtendedPermission.TAKE_OWNERSHIP_BIT;      // 2^18

  //default values
  public static final int DEFAULT_BASIC_PERMISSION = 3;
  public static final int DEFAULT_EXTENDED_PERMISSION = 0;

}
