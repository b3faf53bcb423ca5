/*
 * When OK is pressed, reads the file-browse control whose name is held in a hidden control. If
 * that control has a file, the server value and the local absolute path become an image URL, which
 * is sent to the client in a displayImage event. With no file, or a URL the filter format rejects,
 * it clears the browse control, revalidates and removes the hidden control instead.
 */
package com.seldevia.webcomponent.library.richtext;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.RichTextService;

import java.net.MalformedURLException;

/**
 * Component behind the ImagePicker smart card.
 */
public class ImagePicker extends Component
{



    public static final String FILE_BROWSE_CTRL_NAME = "FileBrowseCtrlName";
    public static final String FILE_BROWSE_VALIDATOR_NAME = "FileBrowseValidator";    public ImagePicker()
    {
    }

    public void onOk(Control control, ArgumentList arglist)
    {
        // The hidden control's value is the name of the browse control, so the browse control is
        // looked up through it rather than by a fixed name.
        Hidden fbName = (Hidden)getControl("FileBrowseCtrlName", com.seldevia.web.form.control.Hidden.class);
        FileBrowse ctrlFile = (FileBrowse)getControl(fbName.getValue(), com.seldevia.web.form.control.FileBrowse.class);
        String strServerFile = ctrlFile.getValue();
        if(ctrlFile.getFile() != null)
        {
            String strLocalFile = ctrlFile.getFile().getAbsolutePath();
            try
            {
                arglist.add("url", RichTextService.getInstance().getTextFilterFormat().getInputImageUrl(new String[] {
                    strServerFile, strLocalFile
                }).toString());
                setClientEvent("displayImage", arglist);
            }
            catch(MalformedURLException mue)
            {
                ctrlFile.setValue("");
                super.validate();
                remove(fbName);
            }
        } else
        {
            ctrlFile.setValue("");
            super.validate();
            remove(fbName);
        }
    }
}
