package com.seldevia.webcomponent.library.selectapplication;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.web.formext.component.Component;

/**
 * Component that lets the user pick an application file path, prefilling it from the "path"
 * argument and returning it as "path" on commit.
 */
public class SelectApplication extends Component 
{
	  /**
     * The name of this component.
     */
    public static final String SELECTAPPLICATION = "select_application";
    public static final String CTRL_FILEBROWSE = "ctrlFileBrowse";
    
    /**
     * one argument that this component can receive
     *  path - the file path of the application
     */
    public static final String PARAM_PATH = "path";


    /**
     * initialize the file browse control's value if app path was passed
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        String path = args.get(PARAM_PATH);
        // An absent or empty path leaves the control's own default untouched.
        if(path != null && path.length() > 0)
        {
            FileBrowse fb = (FileBrowse)getControl(CTRL_FILEBROWSE, FileBrowse.class);
            fb.setValue(path);
        }
    }

    public boolean onCommitChanges()
    {
        FileBrowse fb = (FileBrowse)getControl(CTRL_FILEBROWSE, FileBrowse.class);
        // Only a value the user changed and left non-empty is returned; otherwise the caller gets
        // no "path" return value at all.
        if(fb.hasChanged())
        {
            String originalValue = fb.getValue();
            if(null != originalValue && originalValue.length() > 0)
            {
                setReturnValue(PARAM_PATH, originalValue);
            }
        }
        return true;
    }

    public boolean onCancelChanges()
    {
        // Cancel always succeeds and sets no return value.
        return true;
    }
}
