package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.component.Component;

/**
 * Base for dialogs that set one parameter value in a named map; paramName and mapName are
 * required.
 */
public class SelectionMethodComponent extends Component {

	/**
   * Lifecycle event called on initialization. Arguments are parsed.
   *
   * @param args {@link ArgumentList} containing the configuration arguments for
   *          the Component.
   */
  @Override
  public void onInit(ArgumentList args) {
    super.onInit(args);
    m_paramName = args.get("paramName");
    m_mapName = args.get("mapName");
    m_value = args.get("value");
    m_paramLabel = args.get("paramLabel");

    // Missing or empty names stop initialization at once, so subclasses can rely on both being
    // non-empty.
    if(m_paramName == null || m_paramName.length() == 0) {
      String err = getString("MSG_ERR_INVALID_PARAM_NAME");
      throw new WrapperRuntimeException(err);
    }
    
    if(m_mapName == null || m_mapName.length() == 0) {
      String err = getString("MSG_ERR_INVALID_MAP_NAME");
      throw new WrapperRuntimeException(err);
    } 
    
    
  }
  
  /**
   * Gets the name of the scope or selection provider for which we have 
   * provided the parameter value
   * @return the parameter label, or the parameter name if no label is set
   */
  protected String getParam() {
    // Falls back to m_paramName, which onInit guarantees is non-empty, so the result is never
    // empty.
    String param = m_paramLabel;
    if(param == null || param.length() == 0) {
      param = m_paramName;
    }
    
    return param;
  }
  
  protected String m_paramName;
  protected String m_paramLabel;
  protected String m_mapName;
  protected String m_value;
  
}
