/*
 * Locator for ACL objects whose preset filtering goes through an ACL selector keyed by the
 * "acl_filter" preset item, which selects r_object_id values for the locator's initial docbase
 * type.
 */
package com.seldevia.webcomponent.library.locator;

import com.seldevia.web.preset.AclObjectSelector;
import com.seldevia.web.preset.Selector;

public class AclObjectLocator extends PersistentObjectLocator
{

  public AclObjectLocator()
  {
  }

  protected String getPresetItemId()
  {
    return "acl_filter";
  }

  protected Selector getPresetSelector()
  {
    AclObjectSelector selector = new AclObjectSelector(getConfigBasePath(), getPresetItemId(), getContext());
    selector.setDocbaseType(getInitialDocbaseType());
    selector.setSelectAttr("r_object_id");
    return selector;
  }
}
