package com.seldevia.webcomponent.library.imaging.uiframework.data;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.control.imaging.EncodingUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Provides utility functions for building url's for ContainedComponents
 */
public class ContainedComponentDataHelper
{
  /**
   * Example: component "inbox" and frame "r_inbox_frame" give
   * "/component/inbox?__dmfFrameId=r_inbox_frame".
   */
  private static final String FRAME_SOURCE = "/component/%s?%s=%s";
  private static final String FRAME_NAME = "%s_%s_frame";
  private static final String FRAME_ID_ARG = "__dmfFrameId=%s_%s";
  public static final String POPUP_FRAME = "_popup";
  
  /**
   * Creates the internal component key
   * @param componentName DCT component name
   * @param objectId Object to associate with the component
   * @return String representation of a component key
   */
  public static String buildComponentKey(String componentName, String objectId)
  {
    // Example: "viewer" and "0900" give "viewer_0900". A null part becomes the text "null".
    return componentName + "_" + objectId;
  }
  
  /**
   * Creates the unique frame name for a ContainedComponent
   * @param componentName Name of component being inserted into frame
   * @param type Type of ContainedComponent
   * @return frame name
   */
  public static String buildFrameId(String componentName, ContainedComponentType type)
  {
    StringBuffer idBuffer = new StringBuffer();
    // The frame name includes the role selected in the session, so the same component gets a
    // different frame name per role. Example: role "Case Worker" and component "inbox" give
    // "Case_Worker_inbox_frame".
    String role = (String) SessionState.getAttribute("selectedrole");
    // spaces in the role name are replaced with underscores
    role = role.replaceAll(" ", "_");
    idBuffer.append(String.format(FRAME_NAME, role, componentName));
    
    // only open items need unique frames, made unique by a timestamp suffix
    if (type == ContainedComponentType.OpenItem)
    {
      idBuffer.append("_");
      // Example result: "Case_Worker_inbox_frame_<current millis>".
      idBuffer.append(System.currentTimeMillis());
    }    
    return idBuffer.toString();
  }

  /**
   * Retrieve the src url for the associated frame
   * @param componentName Name of the component associated with the frame
   * @param frameId Unique name of the frame
   * @param isOpenItem OpenItem or TabItem
   * @param compArgs ArgumentList associated with this component
   * @return String representation of the url source of a frame
   */
  public static String buildFrameSource(String componentName, String frameId, boolean isOpenItem, ArgumentList compArgs)
  {
    StringBuffer frameSrc = new StringBuffer();
    
    // Tab items never read compArgs on this path, which is why TabItemData can pass null.
    if (isOpenItem)
      frameSrc.append(buildOpenItemFrameSource(frameId, compArgs));
    else
      frameSrc.append(String.format(FRAME_SOURCE, componentName, "__dmfFrameId", frameId));
    
    return frameSrc.toString();
  }
  
  /**
   * Builds the component URL encoded with the given additional arguments
   * @param compData IContainedComponentData for encoding
   * @param compArgs ArgumentList associated with this component
   * @return String representation of the url source of a json requested component
   */
  public static String buildAdditionalArgumentsUrl(IContainedComponentData compData, ArgumentList compArgs)
  {
    StringBuffer baseUrl = new StringBuffer();
    baseUrl.append("/component/" + compData.getComponentId());
    
    // Precondition: compArgs is not null. With no arguments, the bare component path is returned
    // without the frame id or refresh flag.
    if (compArgs.isEmpty())
      return baseUrl.toString();
    
    // The caller's list is modified: the frame id and refresh flag are added to it before
    // encoding.
    compArgs.add("__dmfFrameId", compData.getFrameId());
    compArgs.add("__dmfRefreshFrame", "true");
    
    EncodingUtil.encodeUrlWithArguments(baseUrl, compArgs);    
    
    return baseUrl.toString();
  }
  
  /**
   * Helper method for building the open item frame source
   * @param frameId Unique name of the frame
   * @param compArgs Argument List holding the component, container and extra arguments
   * @return String representation of the url source of the frame
   */
  protected static String buildOpenItemFrameSource(String frameId, ArgumentList compArgs)
  {
    StringBuffer frameSource = new StringBuffer();
    
    String realComponentId = compArgs.get("componentId");
    String containerId =  compArgs.get("container");
    
    // Without a container, the component is loaded directly. With one, the container is loaded and
    // the real component is passed, URL-encoded, as the component parameter.
    if ((containerId == null) || (containerId.length() <= 0))
      frameSource.append(String.format(FRAME_SOURCE, realComponentId, "__dmfFrameId", frameId));
    else
    {
      if ((realComponentId != null) && (realComponentId.length() > 0))
      {
        frameSource.append(String.format(FRAME_SOURCE, containerId, "__dmfFrameId", frameId));
        frameSource.append("&component=" + encodeUrlParameter(realComponentId));
      }
      else
        frameSource.append(String.format(FRAME_SOURCE, containerId, "__dmfFrameId", frameId));
    }
      
    Iterator<String> argsIt = compArgs.nameIterator();
    String argName = null;
    
    while (argsIt.hasNext())
    {
      argName = argsIt.next();
      // componentId and container are already in the path, and null or empty values are skipped.
      // Names and values are UTF-8 URL-encoded.
      if (!argName.equals("componentId") && !argName.equals("container") && (compArgs.get(argName) != null) && (compArgs.get(argName).length() > 0))
      {
        frameSource.append("&");
        frameSource.append(encodeUrlParameter(argName));
        frameSource.append("=");
        frameSource.append(encodeUrlParameter(compArgs.get(argName)));
      }
    }
    
    return frameSource.toString();
  }

  private static String encodeUrlParameter(String value)
  {
    try
    {
      // Every JVM must support UTF-8, so the checked exception cannot occur in practice and is
      // rethrown unchecked.
      return URLEncoder.encode(value, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e);
    }
  }
  
  /**
   * @param componentName Unique Component Name
   * @param objectId If this is an open item, get the object id
   * @return String arg of form __dmfFrameId=xxxx_yyyyyyyyyy
   */
  public static String buildFrameIdForUrl(String componentName, String objectId)
  {
    // Example: "inbox" and "0900" give "__dmfFrameId=inbox_0900".
    return String.format(FRAME_ID_ARG, componentName, objectId);
  }
  
  public static String buildFrameIdForOpenItemContainedComponent(String componentName, String openObjId, String objectId)
  {
    // Example: "a", "b" and "c" give "a_b_c".
    return String.format("%s_%s_%s", componentName, openObjId, objectId);
  }
}
