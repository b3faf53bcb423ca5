/*
 * Downloads the content of one search result, identified by query id and entry id, into a new
 * temporary file in the server content location. It also records the result's repository format
 * type, the matching MIME type and a file extension. downloadContent must run before the getters;
 * until then the local file and type are null and hasContent is false. hasContent becomes true
 * only after the whole stream is copied. When the result has no content, the temp file still
 * exists but hasContent stays false.
 */
package com.seldevia.webcomponent.library.contenttransfer.importcontent;

import com.seldevia.fc.client.search.IDfResultContent;
import com.seldevia.fc.client.search.IDfResultEntry;
import com.seldevia.fc.client.search.IDfSearchMetadataManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.FileCleaner;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.formext.docbase.FormatService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.search.SearchInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is a helper class for an operation to write out the temporary content file for an object.
 */
public class ExternalResultLocalContent {
    private static final String LOCAL_FILE_PREFIX = "external_result";

    private String m_mimeType;
    private String m_repositoryType;
    private String m_fileExtension;
    private File m_tempFile;
    private String m_queryId;
    private String m_entryId;
    private boolean m_hasContent;

    public ExternalResultLocalContent(String queryId, String entryId) {
        m_queryId = queryId;
        m_entryId = entryId;
        m_mimeType = null;
        m_hasContent = false;
        m_fileExtension = "";
    }

    public void downloadContent() throws DfException, IOException {
        try {
            m_tempFile = File.createTempFile(LOCAL_FILE_PREFIX, "", getTempFolder());
        } catch (IOException e) {
            // Failing to create the temp file is rethrown unchecked, unlike I/O errors while
            // copying, which reach the caller as IOException.
            throw new WrapperRuntimeException(e);
        }
        IDfResultEntry entry = SearchInfo.getEntryFromParams(m_queryId, m_entryId);
        IDfResultContent content = SearchInfo.getInstance(m_queryId).getResultObjectManager().getContent(entry);
        if (content == null) {
            // No content leaves the empty temp file in place and hasContent false.
            m_hasContent = false;
            return;
        }
        InputStream stream = null;
        OutputStream os = null;
        try {
            setupTypeInfo(content);
            stream = content.getInputStream();
            byte[] bytes = new byte[2048];
            int res;
            os = new FileOutputStream(m_tempFile);
            // Copies in 2048-byte chunks until read returns -1. Both streams are closed in finally
            // even if the copy fails, and a failure leaves hasContent false.
            while ((res = stream.read(bytes)) >= 0) {
                os.write(bytes, 0, res);
            }
        } finally {
            if (os != null)
                os.close();
            if (stream != null)
                stream.close();
        }
        m_hasContent = true;
    }

    private void setupTypeInfo(IDfResultContent content) throws DfException {
        m_repositoryType = content.getType();
        // Without a format type, the MIME type stays null and the extension stays empty.
        if (m_repositoryType == null)
            return;

        IDfSearchMetadataManager mgr = SearchInfo.getInstance(m_queryId).getSearchMetadataMgr();
        m_mimeType = mgr.convertDocbaseToMimeFormat(m_repositoryType);
        //get extension
        String origDocbase = SessionManagerHttpBinding.getCurrentDocbase();
        SessionManagerHttpBinding.setCurrentDocbase(mgr.getMetadataDocbase());
        try {
            String[] extensions = FormatService.getInstance().getFileExtensionsByFormat(m_repositoryType);
            if (extensions != null && extensions.length > 0) {
                // Only the first extension is used, prefixed with a dot; for example, extensions
                // {txt, text} give .txt.
                m_fileExtension = '.' + extensions[0];
            }
        } finally {
            SessionManagerHttpBinding.setCurrentDocbase(origDocbase);
        }
    }


    public File getLocalFile() {
        return m_tempFile;
    }

    public String getRepositoryType() {
        return m_repositoryType;
    }

    public String getMimeType() {
        return m_mimeType;
    }

    /**
     * Returns the name of the local file with the extension of the format appended.
     */
    public String getBrowserFriendlyFileName() {
        return getLocalFile().getName() + m_fileExtension;
    }

    public boolean hasContent() {
        return m_hasContent;
    }

    private File getTempFolder() {
        File tmpFolder = ContentTransferConfig.getConfig().getServerContentLocation();
        if (!tmpFolder.exists()) {
            // A missing content folder is created and then registered with FileCleaner.
            tmpFolder.mkdirs();
            FileCleaner.track(tmpFolder, 2);
        }
        return tmpFolder;
    }

}
