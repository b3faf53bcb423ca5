/*
 * Declares the extra state a checked-out record carries beyond the common fields: keep-local and
 * local-copy flags, a user name, modified and version strings, a master object id, and modified
 * attribute name/value pairs. The attribute accessors declare RegKeyException, while
 * clearModifiedAttrs declares none.
 */
package com.seldevia.web.contentxfer.applet.registry;

import java.util.Enumeration;

public abstract interface ICheckedOutObject
      extends IClientRegistryObject
{
      public abstract void setKeepLocalFile(boolean keepLocalFile);

      public abstract boolean getKeepLocalFile();

      public abstract void setCreatedAsLocalCopy(boolean createdAsLocalCopy);

      public abstract boolean getCreatedAsLocalCopy();

      public abstract void setUserName(String userName);

      public abstract String getUserName();

      public abstract void setModified(String modified);

      public abstract String getModified();

      public abstract void setVersion(String version);

      public abstract String getVersion();

      /**
       * Lists the names of attributes recorded through setModifiedAttr; getModifiedAttr fetches
       * one value by that name.
       */
      public abstract Enumeration getModifiedAttrs()
            throws RegKeyException;

      public abstract void setModifiedAttr(String attrName, String attrValue)
            throws RegKeyException;

      public abstract String getModifiedAttr(String attrName)
            throws RegKeyException;

      public abstract void clearModifiedAttrs();

      public abstract String getMasterObjectId();

      public abstract void setMasterObjectId(String masterObjectId);
}
