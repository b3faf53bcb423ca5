package com.seldevia.webcomponent.library.rooms;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.component.Component;

/******************************************************************************
 *
 * This Component encapsulates the ChangeRoomMemberRole smart card.
 *
 */
public class ChangeRoomMemberRole extends Component
{

    static final String OWNER = "owner";

    static final String CONTRIBUTOR = "contributor";



    /**************************************************************************
	 *
	 * This method initializes the controls
	 *
	 * @param arglist Input arguments passed into the object
	 */
	public void onInit(ArgumentList arglist)
	{
		super.onInit(arglist);
	}

    /***************************************************************************
     * Return the role of the selected object.
      */
    public String getRole()
    {
       String strRole = null;
       Radio radioOwner = (Radio)getControl(OWNER, Radio.class);
       boolean bOwner = radioOwner.getValue();
       if (bOwner)
            strRole = OWNER;
       else
           strRole = CONTRIBUTOR;
      return strRole;
    }

}
