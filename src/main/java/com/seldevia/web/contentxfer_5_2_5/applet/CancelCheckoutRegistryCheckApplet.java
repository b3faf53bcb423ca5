/*
 * Collects registry data for object IDs, given as one parameter separated by '|', and passes it to
 * the inherited upload step. initContentXfer must run first to fill the ID list. executeImpl then
 * adds each object's registry data and treats XML files as roots for inline descendant processing.
 * Finally it builds the registry XML and returns the content ticket.
 */
package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;

import java.util.Vector;

public class CancelCheckoutRegistryCheckApplet extends UploadContentApplet
{
  public CancelCheckoutRegistryCheckApplet()
  {
    super();
  }

  protected void initContentXfer()
  {
    super.initContentXfer();
    setErrorMessage(s_lookup.getString("MSG_UPLOAD_CONTENT_FAILED"));

    String strObjectId = getParameter("objectId");
    // An absent or empty objectId parameter stops initialisation with IllegalArgumentException
    // before the list is built.
    if ((strObjectId == null) || (strObjectId.length() == 0))
    {
      throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_APPLET_OBJECTID_MANDATORY"));
    }

    m_vecObjectIds = splitParameters(strObjectId, "|");
  }

  protected String executeImpl() throws Exception
  {
    boolean bProcessingXML = false;
    try
    {
      int size = m_vecObjectIds.size();
      for (int i = 0; i < size; ++i)
      {
        String strObjectId = (String) m_vecObjectIds.elementAt(i);
        String strFilePath = ContentXferRegistryHelper.getCheckedOutFileLocation(strObjectId);

        if (isXML(strFilePath))
        {
          addRootXMLObjectForInlineDescendantProcessing(strObjectId);
          bProcessingXML = true;
        }

        addRegistryDataForObject(strObjectId);
      }
    }
    catch (ArrayIndexOutOfBoundsException aioobe)
    {
      // Any ArrayIndexOutOfBoundsException raised in the loop becomes IllegalStateException with
      // the incorrect-parameters message.
      throw new IllegalStateException(s_lookup.getString("MSG_EXCEPTION_INCORRECT_SET_OF_PARAMETERS"));
    }

    // These steps run once, after every object is added, and only if at least one checked-out file
    // was XML.
    if (bProcessingXML)
    {
      addRegistryDataForAllXMLRoots();
      
      processInlineDescendants();
    }
    
    createRegistryDataXML();

    super.executeImpl();
    return getContentTicket();
  }

  private static NLSContentXfer s_lookup = new NLSContentXfer();

  private Vector m_vecObjectIds;
}
