/*
 * Contract for a record that mirrors one registry key: string accessors for the common fields, a
 * dirty flag, and three sync operations. loadFromRegistry reads the stored key for an object id
 * into the record, updateRegistry writes the record back, and getAsProperties returns a snapshot
 * as a Properties map. ClientRegistryObject implements the accessors and the flag and leaves the
 * sync methods to subclasses.
 */
package com.seldevia.web.contentxfer.applet.registry;

import java.util.Properties;

public abstract interface IClientRegistryObject
{
      public abstract String getObjectId();

      public abstract void setObjectId(String objId);

      public abstract String getObjectName();

      public abstract void setObjectName(String objName);

      public abstract String getTitle();

      public abstract void setTitle(String title);

      public abstract String getFilePath();

      public abstract void setFilePath(String filePath);

      public abstract String getType();

      public abstract void setType(String type);

      public abstract String getFormat();

      public abstract void setFormat(String format);

      public abstract String getFormatDescription();

      public abstract void setFormatDescription(String formatDesc);

      public abstract String getDocbaseId();

      public abstract void setDocbaseId(String docbaseId);

      public abstract String getDocbaseName();

      public abstract void setDocbaseName(String docbaseName);

      public abstract String getDocbroker();

      public abstract void setDocbroker(String docbroker);

      public abstract String getFolderPath();

      public abstract void setFolderPath(String folderPath);

      public abstract String getDomainName();

      public abstract void setDomainName(String domainName);

      public abstract String getUser();

      public abstract void setUser(String user);

      /**
       * In ClientRegistryObject this reports whether a setter has run since the last sync.
       */
      public abstract boolean isDirty();

      public abstract void updateRegistry()
            throws RegKeyException;

      public abstract void loadFromRegistry(String objId)
            throws RegKeyException;

      public abstract Properties getAsProperties();
}
