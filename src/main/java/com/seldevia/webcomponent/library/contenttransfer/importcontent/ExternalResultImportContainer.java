/*
 * Builds an import from external search results. At init, each contained component's query and
 * entry ids are used to download that result's content to a local file. Every successful download
 * becomes an ImportFile carrying metadata derived from the result's attributes. That set stands in
 * for uploaded files in getUploadedFilesFromRequest, so later import steps read the downloaded
 * files. Result attributes are filtered by shouldImportAttribute, mapped onto dm_document
 * attributes, subject or keywords, and formatted or truncated by the target type. A failing result
 * is reported as a non-fatal error and skipped, and if none succeed the component returns at once.
 */
package com.seldevia.webcomponent.library.contenttransfer.importcontent;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.search.IDfResultEntry;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.control.docbase.DocbaseAttribute;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.search.SearchInfo;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is for the process of importing files from the results of an external source search
 * The auto metadata part is done very generically.  This makes it possible to import files from
 * search results that may contain documents of many different types
 * and to populate some default metadata from a few metadata fields that should be found in a search
 * result in all repositories.
 */
public class ExternalResultImportContainer extends ImportContentContainer {
    private static final String OBJECT_NAME_ATTR = "object_name";
    private static final String SUBJECT_ATTR = "subject";
    private static final String KEYWORDS_ATTR = "keywords";
    private static final Object SUMMARY_ATTR = "summary";
    /**
     * Names are all lowercase because shouldImportAttribute compares lowercased names. The set is
     * static, filled once by the static block below and shared by every instance.
     */
    private static Set s_ignoreAttributes = Collections.synchronizedSet(new HashSet(4));

    static {
        s_ignoreAttributes.add("r_globalseqnumber");
        s_ignoreAttributes.add("r_seqnumber");
        s_ignoreAttributes.add("score");
        s_ignoreAttributes.add("r_object_type");
    }

    public ExternalResultImportContainer() {
    }

    @Override
    public void onInit(ArgumentList args) {
        super.onInit(args);
        // Downloads run during init, right after the super class is initialized, so the file set
        // exists before the file-selection page is processed.
        downloadContent();
    }

    @Override
    protected boolean processOnNextPageFromFileSelection() {
        Collection fileList = getFilesToImport();
        // With no downloaded files the error is both recorded as the return error and shown as a
        // non-fatal message, and returning false keeps the user on the current page.
        if (fileList == null || fileList.size() == 0) {
            setReturnError("MSG_NO_FILES_SELECTED", null, null);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_NO_FILES_SELECTED", null);
            return false;
        }

        // Without a target folder the user must pick one first; otherwise the contained components
        // are initialized before the container start page is shown.
        if (getFolderId() == null || getFolderId().length() == 0) {
            setComponentPage("folderselection");
        } else {
            initContainedComponents();
            setComponentPage("containerstart");
        }
        return true;
    }

    /**
     * this is overridden from the super class because the files to import were already downloaded.
     */
    @Override
    protected Collection getUploadedFilesFromRequest() {
        return getFilesToImport();
    }

    /**
     * this is overridden from the super class; OLE scanning is disabled for external search results.
     */
    @Override
    protected boolean getOLEScanEnableFromRequest() {
        return false;
    }

    private void downloadContent() {
        ArgumentList[] argArray = getContainedComponentsArgs();
        Set importFiles = new HashSet(argArray.length);

        // Each contained component's arguments identify one search result by query id and entry
        // id. A result that fails or has no content adds nothing to the set.
        for (int i = 0; i < argArray.length; i++) {
            ArgumentList args = argArray[i];
            String queryId = args.get(SearchInfo.QUERYID_PARAM);
            String entryId = args.get(SearchInfo.ENTRYID_PARAM);
            downloadContent(queryId, entryId, importFiles);
        }
        // If no result yielded a file, the component returns immediately instead of showing an
        // empty import.
        if (!importFiles.isEmpty()) {
            setFilesToImport(importFiles);
        } else {
            setComponentReturn();
        }
    }

    private void downloadContent(String queryId, String entryId, Set importFiles) {
        IDfResultEntry resultEntry = SearchInfo.getEntryFromParams(queryId, entryId);
        // An empty name is used in the ImportFile and in error messages when the result has no
        // object_name attribute.
        String objectName = "";
        if (resultEntry.hasAttr(OBJECT_NAME_ATTR)) {
            objectName = resultEntry.getString(OBJECT_NAME_ATTR);
        }
        ExternalResultLocalContent localContent = new ExternalResultLocalContent(queryId, entryId);
        try {
            localContent.downloadContent();
            if (localContent.hasContent()) {
                ArgumentList args = getAttributes(resultEntry);
                // The ImportFile gets the absolute local path, the derived attribute arguments and
                // the result's repository format type.
                importFiles.add(new ImportFile(null, objectName, localContent.getLocalFile().getAbsolutePath(), null, false, args, localContent.getRepositoryType()));
            } else {
                Object[] m_err_args = {objectName};
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_NO_CONTENT_ERROR", m_err_args, null);
            }
        } catch (DfException e) {
            Object[] m_err_args = {objectName};
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_IMPORT_READ_ERROR", m_err_args, e);
        } catch (IOException e) {
            // A write error also reports the local path, which is known only if the temp file was
            // created.
            String localPath = "";
            if (localContent.getLocalFile() != null) //if there is no local file the error is reported without a path
                localPath = localContent.getLocalFile().getAbsolutePath();
            Object[] m_err_args = {objectName, localPath};
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_IMPORT_WRITE_ERROR", m_err_args, e);
        }
    }

    /**
     * Current implementation maps the summary attribute to subject.
     * otherwise, if the attribute is a column in the object type it lets it pass through,
     * if it is not then it is put into keywords. String values are truncated to the attribute length.
     */
    private ArgumentList getAttributes(IDfResultEntry resultEntry) {
        ArgumentList args = new ArgumentList();
        try {
            IDfType type = getDmDocumentType();
            for (int i = 0; i < resultEntry.getAttrCount(); i++) {
                IDfAttr attr = resultEntry.getAttr(i);
                String name = attr.getName();
                if (shouldImportAttribute(name)) {
                    // Example: a result with summary, title and author, where title is an
                    // attribute of dm_document and author is not, yields a subject argument with
                    // the summary value, a title argument, and a keywords argument holding the
                    // author value.
                    if (name.equals(SUMMARY_ATTR)) {
                        addToArgumentList(args, SUBJECT_ATTR, type, resultEntry, attr);
                    } else if (type.findTypeAttrIndex(name) >= 0) {
                        addToArgumentList(args, name, type, resultEntry, attr);
                    } else {
                        addToArgumentList(args, KEYWORDS_ATTR, type, resultEntry, attr);
                    }
                }
            }
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
        return args;
    }

    /**
     * Values are read under the result attribute's own name, while length and data type come from
     * the target attribute argName. A repeating attribute adds one argument per value under the
     * same argName, so keywords can collect values from several result attributes.
     */
    private static void addToArgumentList(ArgumentList
            args, String argName, IDfType type, IDfResultEntry resultEntry, IDfAttr attr) throws DfException {
        String name = attr.getName();
        //get length and dataType
        int length = type.getTypeAttrLength(argName);
        int dataType = type.getTypeAttrDataType(argName);

        if (attr.isRepeating()) {
            for (int j = 0; j < resultEntry.getValueCount(name); j++) {
                String value;
                // Time values become client-time text through DocbaseAttributeValue. Only string
                // targets are truncated, to the target attribute's length.
                if (dataType == IDfAttr.DM_TIME) {
                    value = getFormattedDate(resultEntry.getRepeatingTime(name, j));
                } else {
                    value = resultEntry.getRepeatingString(name, j);
                    if (dataType == IDfAttr.DM_STRING) {
                        value = truncate(value, length);
                    }

                }
                args.add(argName, value);
            }
        } else {
            String value;
            if (dataType == IDfAttr.DM_TIME) {
                value = getFormattedDate(resultEntry.getTime(name));
            } else {
                value = resultEntry.getString(name);
                if (dataType == IDfAttr.DM_STRING) {
                    value = truncate(value, length);
                }
            }
            args.add(argName, value);
        }
    }

    private static String getFormattedDate(IDfTime date) {
        return DocbaseAttributeValue.convertToClientTime(date.getDate());
    }

    /**
     * A string longer than max is cut to max minus 3 characters plus an ellipsis, so the result is
     * exactly max long; for example, truncate("abcdefgh", 5) gives "ab...". A max below 3 yields
     * an empty string.
     */
    private static String truncate(String str, int max) {
        if (str.length() <= max) {
            return str;
        }
        if (max - "...".length() < 0) {
            return "";
        }

        String tmp = str.substring(0, max - "...".length());
        tmp += "...";
        return tmp;
    }

    /**
     * Matching is case-insensitive: names in the ignore set, ending in url, or starting with r_ or
     * i_ are skipped. For example, r_modify_date and DocURL are excluded while subject passes.
     */
    protected boolean shouldImportAttribute(String name) {
        String lowerName = name.toLowerCase();
        if (s_ignoreAttributes.contains(lowerName))
            return false;
        else if (lowerName.endsWith("url"))
            return false;
        else if (lowerName.startsWith("r_"))
            return false;
        else if (lowerName.startsWith("i_"))
            return false;
        else return true;
    }

    /**
     * Docbase attribute controls bound to an attribute of dm_document are not passed on
     * to the super class, because there is no object to read their values from.
     */
    @Override
    public void onControlInitialized(Form form, Control control) {
        // If a docbase attribute control's attribute exists on dm_document, the method returns
        // without calling the super class. Any other control, including one bound to an attribute
        // not on dm_document, goes to the super class.
        if (control instanceof DocbaseAttribute || control instanceof DocbaseAttributeValue) {
            String attr = null;
            if (control instanceof DocbaseAttributeValue)
                attr = ((DocbaseAttributeValue) control).getAttribute();
            else if (control instanceof DocbaseAttribute)
                attr = ((DocbaseAttribute) control).getAttribute();
            try {
                IDfType type = getDmDocumentType();
                if (type.findTypeAttrIndex(attr) >= 0)
                    return;
            } catch (DfException e) {
                // The exception is rethrown unchecked because an overriding method cannot add
                // checked exceptions.
                throw new WrapperRuntimeException(e);
            }
        }

        super.onControlInitialized(form, control);
    }

    /**
     * Looks up dm_document from the current session on each call. Its attribute list decides both
     * how result attributes are mapped and which controls skip super-class initialization.
     */
    private IDfType getDmDocumentType() throws DfException {
        IDfSession session = getDfSession();
        IDfType type = session.getType("dm_document");
        return type;
    }


}
