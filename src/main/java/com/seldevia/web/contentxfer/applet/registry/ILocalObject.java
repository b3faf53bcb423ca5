/*
 * Adds the fields a local copy keeps beyond the common ones: chronicle id, the docbase object's
 * modified value, user name, local-file-created value and version, all as strings. LocalObject
 * implements them.
 */
package com.seldevia.web.contentxfer.applet.registry;

public abstract interface ILocalObject
      extends IClientRegistryObject
{
      public abstract void setChronicleId(String chronicleId);

      public abstract String getChronicleId();

      public abstract void setDocbaseObjectModified(String docbaseObjectModified);

      public abstract String getDocbaseObjectModified();

      public abstract void setUserName(String userName);

      public abstract String getUserName();

      public abstract void setLocalFileCreated(String localFileCreated);

      public abstract String getLocalFileCreated();

      public abstract void setVersion(String version);

      public abstract String getVersion();
}
