package com.seldevia.webcomponent.library.link;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.clipboard.IClipboard;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.ComboContainer;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.FolderUtil;

/** 
* Container for native link component library
*/
public class LinkContainer extends ComboContainer
{
    /** 
    * The clipboard paste handler. The clipboard is used for the creation of direct reference
    * to local items. 
    */
    IClipboardPasteHandler m_handler;

    /** 
    * Array spcifying all the local items in the container
    */
    String[] m_localItems = null;

    /** 
    * Container intialization. It retrieves the paste handler so that it can later commit
    * the changes by creating symlinks for local items and also creating reference for all the
    * remote objects. Also, the method retrieves the local items in the container.
    */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        Form oForm = getCallerForm();

        // The handler is taken only when the caller form is a paste handler; otherwise it stays
        // null and commits return false.
        if (oForm instanceof IClipboardPasteHandler)
            m_handler = (IClipboardPasteHandler)oForm;
                        
        m_localItems = args.getValues("localItems");
        
        // Must run before getComponentCount is read, because invalid components are removed here.
        initContainedComponents();

        // if the list of contained components was empty
        // then go with default options for all the items
        // and directly commit the changes
        int count = getComponentCount();

        // With no components left and at least one local item, the links are committed at once
        // without showing a form.
        if (m_localItems != null && count <=0)
        {
            // m_localItems.length must be > 0
            if (m_localItems.length > 0)
                onCommitChanges();
        }
    
    }

    /**
    * Function that initializes all the contained components
    */
    protected void initContainedComponents()
    {
        int count = getComponentCount();

        for (int i=0; i < count; i++)
        {
            setCurrentComponent(i);    // go to next contained component
            initCurrentComponent();    // initialize 
   
            // Remove those components that are not valid
            Link link = (Link)getContainedComponent();
        
            // An invalid Link is removed by returning from it, which can reduce the component
            // count seen later.
            if (!link.isValid())
                setComponentReturn();
        }

        // reset the index to zero
        setCurrentComponent(0);
    }

    /**
    * Function that returns the paste handler. It is used by
    * the Link component to paste the reference to the local object
    * @return the IClipboardPasteHandler object used to create the link
    */
    public IClipboardPasteHandler getClipboardPasteHandler()
    {
        return m_handler;
    }

    /** 
    * Commits the contained components and creates the links to the local items
    */
    public boolean onCommitChanges()
    {
        // Local items are pasted only after the contained components commit successfully.
        if (super.onCommitChanges())
        {
            IClipboard clipboard = getClipboard();
            IClipboardPasteHandler pasteHandler = getClipboardPasteHandler();
            if (pasteHandler == null)
                return false;
            
            if (m_localItems != null)
            {
                int count = m_localItems.length;
                
                for (int i=0; i < count; i++)
                    clipboard.pasteAsLink(m_localItems[i], pasteHandler);
            }
            
            // refresh folder contents so that the 
            // links to local items show up
            FolderUtil.clearFolderCache();
            
            return true;
        }

        return false;
    }
}
