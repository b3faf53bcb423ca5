// Stand-in for the message archive service library: how a message is imported (type, folder, ACL, aspects, attachments).
package com.seldevia.services.message;

import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;

public interface IMessageImportConfig
{
    void setObjectType(String type);

    void setFolderPath(String path);

    void setAclName(String name);

    void setAclDomain(String domain);

    void setAspectNames(IDfList names);

    void setAttachmentDirectory(String directory);

    void setMaterialize(boolean materialize);

    void setArchiveMode(boolean archive);

    /**
     * Attribute values the new archive object gets.
     */
    IDfProperties getProperties();
}
