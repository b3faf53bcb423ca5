/*
 * Pairs an object id, passed to the ObjectIdData constructor, with a File and a MIME type string,
 * both stored as given and exposed through getters.
 */
package com.seldevia.web.formext.control.dragdrop;

import java.io.File;

public class FileContentsData extends ObjectIdData {
    private File m_File;
    private String m_strMimeType;

    public FileContentsData(String objectId, File file, String mimeType) {
        super(objectId);
        m_File = file;
        m_strMimeType = mimeType;
    }

    public File getFile() {
        return m_File;
    }

    public String getMimeType() {
        return m_strMimeType;
    }
}
