/*
 * Handles the import form for email message files. On init it disables the object name field. As
 * the default format it prefers the format guessed from the EMF file extension. Both the commit
 * check and the commit itself pass through one validation: message archive support must be
 * enabled, the chosen file must be a supported message file, and the selected type must derive
 * from the message archive base type. A failed check stops the commit and reports its message id
 * as a return error and as a non-fatal error on the form.
 */
package com.seldevia.webcomponent.library.contenttransfer.importcontent.messagearchive;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.docbase.FormatService;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.util.MessageArchiveUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.contenttransfer.importcontent.ImportContent;

public class EMFImportContent extends ImportContent
{

    public EMFImportContent()
    {
    }

    /**
     * Runs the base initialization first, then looks up the object name field without creating it;
     * when the control is not found (null) nothing is disabled.
     */
    public void onInit(ArgumentList argumentlist)
    {
        super.onInit(argumentlist);
        Text text = getObjectNameTextControl(false);
        if(text != null)
            text.setEnabled(false);
    }


    /**
     * Keeps the caller's format unless a format is found for the EMF extension; if the lookup
     * returns null or throws, the passed format goes to the base class unchanged.
     */
    protected void setDefaultFormat(String format)
    {
        String defaultFormat = format;
        String emfFileExt = MessageArchiveUtil.getEMFFileExt();
        try
        {
            String emfFormat = FormatService.getInstance().guessFormatFromFileExtension(emfFileExt);
            if(emfFormat != null)
                defaultFormat = emfFormat;
        }
        catch(DfException dfexception)
        {
            Trace.error("Unable to get the file format for file ext : " + emfFileExt, dfexception);
        }
        super.setDefaultFormat(defaultFormat);
    }

    public boolean canCommitChanges()
    {
        if(!isValidEMFImport())
            return false;
        else
            return super.canCommitChanges();
    }

    /**
     * Validation is repeated here so a commit reached without a prior canCommitChanges call is
     * still checked.
     */
    public boolean onCommitChanges()
    {
        if(!isValidEMFImport())
            return false;
        else
            return super.onCommitChanges();
    }

    /**
     * The checks run in order and stop at the first failure, so only one message id is reported:
     * disabled support wins over an unsupported file, which wins over a wrong object type.
     */
    private boolean isValidEMFImport()
    {
        boolean isValid = true;
        if(!MessageArchiveUtil.isMessageArchiveSupportEnabled())
        {
            setError("MSG_EMAIL_FORMAT_NOT_ENABLED");
            isValid = false;
        } else
        if(!MessageArchiveUtil.isSupportedMessageFile(getFilePathSelection()))
        {
            setError("MSG_INVALID_MSG_FILE");
            isValid = false;
        } else
        if(!TypeUtil.isSubtypeOf(getTypeSelection(), MessageArchiveUtil.getBaseObjectType()))
        {
            setError("MSG_INVALID_OBJECT_TYPE");
            isValid = false;
        }
        return isValid;
    }

    /**
     * Reports the same message id twice: as this component's return error and as a non-fatal error
     * on this form.
     */
    private void setError(String messageId)
    {
        setReturnError(messageId, null, null);
        WebComponentErrorService.getService().setNonFatalError(this, messageId, null);
    }
}
