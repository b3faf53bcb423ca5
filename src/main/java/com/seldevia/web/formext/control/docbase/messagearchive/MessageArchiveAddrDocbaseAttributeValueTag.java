/*
 * JSP tag for message address values. It creates a MessageArchiveAddrDocbaseAttributeValue control
 * and supplies the control's text by reading the archived message instead of a stored attribute.
 * getValueFromDocbaseObject takes the control's attribute name and finds the owning DocbaseObject
 * on the form. It then casts that object's underlying object to an IMessageArchive and joins the
 * matching address list with MessageArchiveUtil.
 */
package com.seldevia.web.formext.control.docbase.messagearchive;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.message.IMessageArchive;
import com.seldevia.services.message.IMessageArchiveData;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValueTag;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.util.MessageArchiveUtil;

public class MessageArchiveAddrDocbaseAttributeValueTag
    extends DocbaseAttributeValueTag
{
  /**
   * The names are matched case-sensitively with equals; any other attribute name leaves the output
   * as an empty string.
   */
  protected final String ATTR_FROM_ADDR = "from_addr";
  protected final String ATTR_TO_ADDR = "to_addr";
  protected final String ATTR_CC_ADDR = "cc_addr";
  public MessageArchiveAddrDocbaseAttributeValueTag()
  {
    super();
  }

  protected Class getControlClass()
  {
    return MessageArchiveAddrDocbaseAttributeValue.class;
  }


    /**
     * Gets the value of the attribute for the given DocbaseObject.
     */
    protected String getValueFromDocbaseObject()
    {
      String strOutput = "";
      DocbaseAttributeValue objAttr = (DocbaseAttributeValue) getControl();
      String attrName = objAttr.getAttribute();
      // The control named by the attribute's object must be a DocbaseObject wrapping an
      // IMessageArchive, or one of the casts fails.
      DocbaseObject objDocbase = (DocbaseObject)getForm().getControl(objAttr.getObject());

      try
      {
        IMessageArchive objMsg = (IMessageArchive) objDocbase.getDfObject();
        IMessageArchiveData objMsgData =objMsg.getMessageData();
        if(attrName.equals(ATTR_FROM_ADDR))
        {
          strOutput = MessageArchiveUtil.buildAddressString(objMsgData.getFromAddresses());
        }
        else if (attrName.equals(ATTR_TO_ADDR))
        {
          strOutput = MessageArchiveUtil.buildAddressString(objMsgData.getToAddresses());
        }
        else if (attrName.equals(ATTR_CC_ADDR))
        {
          strOutput = MessageArchiveUtil.buildAddressString(objMsgData.getCcAddresses());
        }
      }
      catch( DfException ex )
      {
        // A DfException from reading the message data is rethrown unchecked, naming the attribute.
        throw new WrapperRuntimeException( "Could not determine value for attribute " + attrName , ex );
      }

      return strOutput;
    }
}
