package com.seldevia.webcomponent.library.contenttransfer.importcontent;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.contentxfer.JobAdapter;
import com.seldevia.web.contentxfer.PromptEvent;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.fileselector.FileSelector;
import com.seldevia.web.form.control.fileselector.IFile;
import com.seldevia.web.formext.docbase.VdmUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * UCF import container: the files and folders to import are chosen on the client with the file
 * selector; their content is transferred by UCF when the import runs.
 */
public class UcfImportContainer extends ImportContentContainer
{
    private static final String CONTROL_FILE_SELECTOR = "fileselector";
    private static final String CONTROL_OLE_SCAN_ENABLE = "oleScanEnable";
    private static final String CONTROL_OLE_SCAN_PANEL = "oleScanPanel";

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        // Starts on file selection; switched below when the caller names a file.
        setComponentPage(PAGE_FILE_SELECTION);
        initOLEScanPanel();
        // a file of the client named by the caller (save as: filePath, parentPath; they come with the import
        // component's arguments) is read without a file selection
        ArgumentList[] contained = getContainedComponentsArgs();
        // A filePath among the container's own arguments wins; otherwise the first contained
        // component's arguments are read, and the own ones when there are none.
        ArgumentList fileArgs = args.get("filePath") != null || contained == null || contained.length == 0 ? args : contained[0];
        String filePath = fileArgs.get("filePath");
        if (filePath != null && filePath.length() > 0)
        {
            // Content is transferred from the client (no server path); isDirectory is true only
            // for "true" in any case, so a missing value means a file.
            setFilesToImport(new LinkedHashSet(Collections.singleton(new ImportFile(filePath, fileArgs.get("objectName"), null,
                fileArgs.get("parentPath"), Boolean.valueOf(fileArgs.get("isDirectory")).booleanValue(), null, fileArgs.get("format")))));
            // Components first, then the page, as after a file selection.
            initContainedComponents();
            setComponentPage(PAGE_CONTAINER_START);
        }
    }

    /**
     * Shows the OLE scan option only when UCF is the transfer mechanism and OLE scanning is
     * supported.
     */
    protected void initOLEScanPanel()
    {
        // Both must hold; otherwise the panel is hidden, and a hidden checkbox reads as unchecked.
        boolean visible = ContentTransferConfig.getConfig().isUcfEnabled() && VdmUtil.isOLEScanSupported();
        getControl(CONTROL_OLE_SCAN_PANEL, Panel.class).setVisible(visible);
    }

    /**
     * The files and folders selected with the file selector; the contents of a selected folder
     * follow it, each with the folder as parent path.
     */
    protected Collection getUploadedFilesFromRequest()
    {
        List files = new ArrayList();
        FileSelector selector = (FileSelector)getControl(CONTROL_FILE_SELECTOR, FileSelector.class);
        IFile[] selected = selector.getSelectedFiles();
        // No selection yields an empty list, which the base class reports as no files.
        if (selected != null)
        {
            for (int i = 0; i < selected.length; i++)
            {
                addFile(files, selected[i], null);
            }
        }
        return files;
    }

    private void addFile(List files, IFile file, String parentPath)
    {
        // no object name: the import page takes it from the path (a path the file selector posted as text is its name too)
        files.add(new ImportFile(file.getPath(), null, null, parentPath, file.isDirectory(), null, null));
        // Depth first: a folder precedes its contents, and each child's parent path is its direct
        // folder. Selecting folder A holding folder B with file c gives A (null), B (A), c (B).
        if (file.isDirectory())
        {
            IFile[] children = file.listFiles();
            if (children != null)
            {
                for (int i = 0; i < children.length; i++)
                {
                    addFile(files, children[i], file.getPath());
                }
            }
        }
    }

    protected boolean getOLEScanEnableFromRequest()
    {
        Checkbox checkbox = (Checkbox)getControl(CONTROL_OLE_SCAN_ENABLE);
        // A missing or hidden checkbox counts as unchecked, whatever its value.
        return checkbox != null && checkbox.isVisible() && checkbox.getValue();
    }

    /**
     * Requests about XML applications go to handleXmlProgressRequestInput.
     */
    protected void handleOnReturnFromProgressRequestInput(Form progressForm, Map args, JobAdapter job)
    {
        PromptEvent event = job.getPromptEvent();
        String code = getNoficationCode(event);
        // Only a request without an operation error whose code contains "XML" in any case goes to
        // the XML handling; all others keep the base handling.
        if (event.getOperationError() == null && code.toUpperCase().indexOf("XML") >= 0)
        {
            handleXmlProgressRequestInput(code, event.getNotificationMsg(), event);
        }
        else
        {
            super.handleOnReturnFromProgressRequestInput(progressForm, args, job);
        }
    }

    /**
     * Asks the user which XML application applies, among the values of the request.
     *
     * @param flowId the notification code of the request
     * @param requestPrompt the message of the request
     * @param event the request
     */
    protected void handleXmlProgressRequestInput(String flowId, String requestPrompt, PromptEvent event)
    {
        showPromptInput(requestPrompt, event.getListValues());
    }
}
