/*
 * Shows a note page's name, modify date, content size and rich-text body in form controls, and
 * writes a changed name and body back to the repository on commit. The object id taken from the
 * init arguments is the only shared state; each render and each save re-fetches the object through
 * the session by that id. onCommitChanges validates, runs editNotePage, and only when both succeed
 * queues a message naming the page. Read and save failures report the same error key as non-fatal
 * errors.
 */
package com.seldevia.webcomponent.library.notepage;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.collaboration.INotePage;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.richtext.RichTextEditor;
import com.seldevia.web.util.DateUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.text.DateFormat;
import java.util.Date;

public class EditNotePage extends Component 
{
   /**
    * Set in onInit; onRender and editNotePage both build a DfId from it, so onInit must run before
    * either.
    */
   private String m_ObjectId  = null;

   public static final String CONTROL_TITLE_LABEL = "notepage_title_label";
   public static final String CONTROL_TITLE       = "notepage_title";
   public static final String CONTROL_SIZE        = "notepage_size";
   public static final String CONTROL_BODY        = "notepage_body";
   public static final String CONTROL_MODIFIED    = "notepage_mod_date_user";

 	//-----------------------------------------------------------
	// OnInit method
	//-----------------------------------------------------------
   public void onInit(ArgumentList arglist)
   {
      super.onInit(arglist);
      this.m_ObjectId   = arglist.get("objectId");
   }

	//-----------------------------------------------------------
	// OnRender method
	//-----------------------------------------------------------
   public void onRender() {
      IDfSession session = this.getDfSession();

      try {
         // Fetched fresh on every render, so the controls reflect the repository's current values;
         // a DfException from any call here skips the controls not yet filled.
         INotePage    notepage    = (INotePage)session.getObject( new DfId( this.m_ObjectId ) );

         Label labelTitle         = (Label)getControl (CONTROL_TITLE_LABEL, Label.class);
         labelTitle.setLabel( notepage.getObjectName());

	      Date d_modified = notepage.getModifyDate().getDate();
         // The label receives the date formatted for the user's locale and time zone.
         String s_modified = DateUtil.getDateTimeFormat(DateFormat.MEDIUM, DateFormat.MEDIUM).format(d_modified);

	      Label labelModified        = (Label)getControl (CONTROL_MODIFIED, Label.class);
	      labelModified.setLabel ( s_modified);

         Label labelSize            = (Label)getControl (CONTROL_SIZE, Label.class);
         // The size is shown as a plain decimal string, for example 2048 becomes "2048".
         labelSize.setLabel( new Long((notepage.getContentSize()) ).toString());

         Text ctrlTitle             = (Text)this.getControl(CONTROL_TITLE, Text.class);
         // The editable title starts with the stored name, so its hasChanged state later decides,
         // together with the body editor, whether a save happens at all.
         ctrlTitle.setValue(notepage.getObjectName());

         RichTextEditor ctrlBody    = (RichTextEditor)this.getControl(CONTROL_BODY, RichTextEditor.class);
         ctrlBody.setValue( notepage.getBody() );
      }
      catch (DfException e){
         setReturnError("MSG_ERROR_RETRIEVING_NOTEPAGE", null, e);
         // The same key is used for save failures in editNotePage, so the message does not tell a
         // read error from a write error.
         WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_RETRIEVING_NOTEPAGE", e );
      }
   }

	//-----------------------------------------------------------------------------
	// Function that is executed when properties are committed
	//-----------------------------------------------------------------------------
    public boolean onCommitChanges()
    {
        boolean bSuccess = false;

	    // validate must run before getIsValid is read; the && below skips editNotePage entirely
	    // when the form is invalid.
	    this.validate();

        // editNotePage also returns true when nothing was changed, so an untouched commit still
        // shows the success message.
        if (this.getIsValid() && editNotePage()) {
		   bSuccess = true;
		   displaySuccessMessage();
		}
		return bSuccess;
	}

    /**
     * Cancel editing. Nothing to roll back here, since changes are only saved on commit.
     * @return always true
     */
    public boolean onCancelChanges()
    {
        return true;
    }
    
    /**
     * Cancel editing. Nothing to roll back here, since changes are only saved on commit.
     * @param manager session that is unbound from the HTTPSession.
     * @return always true
     */
    public boolean onCancelChanges(IDfSessionManager manager)
    {
        return true;
    }
    
	//-----------------------------------------------------------------------------
	// Function called to edit a notepage object
	//-----------------------------------------------------------------------------
	public boolean editNotePage() 
	{
      // Starts true so the no-change path reports success without touching the repository.
      boolean bSuccess = true;

      RichTextEditor ctrlRichTextEditor   = (RichTextEditor)this.getControl(CONTROL_BODY, RichTextEditor.class);
      Text           ctrlTitle            = (Text) getControl(CONTROL_TITLE, Text.class);

      // Only save changes if one of the fields has been changed
      if (ctrlRichTextEditor.hasChanged() || ctrlTitle.hasChanged())
      {
         IDfSession session = this.getDfSession();

         try {
            // Re-fetched here rather than reused from onRender, since the component keeps only the
            // id between requests.
            INotePage notepage       = (INotePage)session.getObject( new DfId( this.m_ObjectId ) );

            // The name is written even when only the body changed; it then simply gets its current
            // value again.
            notepage.setObjectName( ctrlTitle.getValue() );
            
            IRichText body = notepage.getBody();
            // The note page's own body object is handed to the editor, which fills it with the
            // edited content; the save below then persists name and body together.
            ctrlRichTextEditor.getValue(body);
             
            notepage.save();
         }
         catch (DfException e){
            setReturnError("MSG_ERROR_RETRIEVING_NOTEPAGE", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_RETRIEVING_NOTEPAGE", e );
            // Returning false makes onCommitChanges skip the success message and return false.
            bSuccess = false;
         }
      }

      return bSuccess;
   }

   //-----------------------------------------------------------
	// Function to display success message after
	// successful edit of a notepage object
	//-----------------------------------------------------------
	private void displaySuccessMessage()
    {
        // Get name of notepage
        Text ctrlTitle      = (Text) this.getControl(CONTROL_TITLE, Text.class);
        // Read from the submitted text control, not from the repository, so the message names the
        // value the user entered.
        String sName        = ctrlTitle.getValue();
        
		// Display success message
		MessageService.addMessage(this, "MSG_EDIT_SUCCESS", new Object[] {sName});
	}
}
