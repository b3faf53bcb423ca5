package com.seldevia.webcomponent.library.importrendition;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.contentxfer.control.ImportApplet;
import com.seldevia.web.contentxfer.control.ServiceProgressFeedback;
import com.seldevia.web.contentxfer.server.ContentTransferService;
import com.seldevia.web.contentxfer.server.IContentXferServiceListener;
import com.seldevia.web.form.Control;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.contentxfer.ContentTransferContainer;
import com.seldevia.webcomponent.library.messages.MessageService;

/**
 * This container imports a file as a rendition of an object
 *
 * <p><b>Pages</b></p>
 * <ul>
 *    <li><b>containerstart</b></li>
 *    <li><b>importupload</b></li>
 *    <li><b>serviceprogress</b></li>
 * </ul>
 *
 * <p><b>Form Controls</b></p>
 * <ul>
 *    <li><b>importapplet</b>: An instance of a wdk:importApplet
 *        control that uploads the selected file.</li>
 *    <li><b>serviceprogressfeedback</b>: Shows the progress of the service.</li>
 * </ul>
 */
public class ImportRenditionContainer extends ContentTransferContainer

{

        private String m_strObjectId = null;
        private ImportApplet m_appletImport = null;
        private ServiceProgressFeedback m_progress = null;
        private String m_strContentTicket = null;

        static Class importAppletClass;
        static Class serviceProgressFeedbackClass;

        /**
         * onInit event handler
         * reads the object id and gets the import applet and progress controls
         */
        public void onInit (ArgumentList args)
        {
                super.onInit(args);

    String strObjectIds[] = getObjectIdArray();
    // Only the first selected object receives the rendition; an empty array makes this throw.
    m_strObjectId = strObjectIds[0];

                m_appletImport = (ImportApplet)getControl("importapplet", importAppletClass == null
                        ? (importAppletClass = loadClass("com.seldevia.web.contentxfer.control.ImportApplet"))
                        : importAppletClass);

                m_progress = (com.seldevia.web.contentxfer.control.ServiceProgressFeedback)getControl("serviceprogressfeedback",
                  serviceProgressFeedbackClass == null
                  ? (serviceProgressFeedbackClass = loadClass("com.seldevia.web.contentxfer.control.ServiceProgressFeedback"))
                  : serviceProgressFeedbackClass);

        }



        /**
         * onOk event handler
         *  forward to upload page
         */
        public void onOk (Control button, ArgumentList args)
        {

                // The applet is configured and the upload page shown only when both the check and
                // the commit succeed; otherwise the current page stays.
                if (canCommitChanges())
                {
                        if (onCommitChanges())
                        {
                                ImportRendition component = (ImportRendition)getContainedComponent();
                                String file = component.getFilePath();
                                String format = component.getFormat();

                                // set the controls in the importApplet
                                m_appletImport.setFile(file);
                                m_appletImport.setFormat(format);
                                m_appletImport.setLinkInstructions("");
                                m_appletImport.setType("dm_sysobject");
                                m_appletImport.setFilename(getFilenameFromPath(file));
                                m_appletImport.setCategory("");
                                // The id of the object receiving the rendition goes into the
                                // applet's folder id.
                                m_appletImport.setFolderId(m_strObjectId);

                                // display the import upload page
                                setComponentPage("importupload");

                        }
                }
        }

        /**
         * onImportUploadComplete event handler
         * store the content ticket and forward to serviceprogress
         */
        public void onImportUploadComplete (Control control, ArgumentList arg)
        {
          // The ticket stored here is what startImportRendition later passes to importRendition,
          // so this event must come before the service starts.
          m_strContentTicket = arg.get("contentTicket");

                        // set this container as the service manager of the progress control
                        m_progress.setServiceMgr(this);

                        // diplay the serviceprogress page in the container
                        setComponentPage("serviceprogress");

        }

        /**
         * start a ImportRendition service
         */
        public void startService (IContentXferServiceListener listener)
        {
          // A new service is made per call, and the listener is registered before the import runs
          // so it sees this run's events.
          ContentTransferService service = new ContentTransferService();
          service.addContentXferServiceListener(listener);

          startImportRendition(service);
        }

        /**
         * start actual ImportRendition service
         */
        protected void startImportRendition(ContentTransferService service)
        {
          try
          {
                  // The success message is added only when importRendition returns normally. Any
                  // exception is reported as both a return error and a non-fatal error and is not
                  // rethrown.
                  service.importRendition(m_strContentTicket, m_strObjectId, getPageContext());

                  MessageService.addMessage(this, "MSG_IMPORT_SUCCESS");
          }
          catch (Exception e)
          {
                  setReturnError("MSG_ERROR_IMPORT", null, e);

                  //Invoke the global exception handling
                  WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_IMPORT", e);
          }
        }


        /**
         * onContentTransferServiceComplete
         */
        public void onContentTransferServiceComplete (Control control, ArgumentList args)
        {
          setComponentReturn();
        }

        /**
         * Continues processing after applet availability detection.
         */
        protected void continueAfterAppletCheck()
        {
          // Service URL and locale are set on the applet before the start page is shown.
          m_appletImport.setServiceUrl(getContentReceiverUrl());
          m_appletImport.setLocale(LocaleService.getLocale().toString());

          // proceed to the containerstart page
          setComponentPage("containerstart");
        }

        /**
         * Always splits on a backslash, so "C:\docs\a.txt" gives "a.txt". With no backslash,
         * lastIndexOf returns -1, the +1 makes it 0 and the whole path is returned, so
         * "/home/u/a.txt" comes back unchanged.
         */
        private String getFilenameFromPath(String strPath)
        {

          // The client is assumed to be Windows based.
          boolean bClientIsWindows = true;
          String strFilename = "";
          int lastSlash = -1;

          if (bClientIsWindows)
          {
            lastSlash = strPath.lastIndexOf("\\") + 1;
          }
          else
          {
            lastSlash = strPath.lastIndexOf("/") + 1;
          }
          strFilename = strPath.substring(lastSlash, strPath.length());

          return strFilename;
        }

        /**
         * Turns ClassNotFoundException into an error so this can be used inside expressions; the
         * cause is not kept.
         */
        static Class loadClass(String className)
        {
          try
          {
            return Class.forName(className);
          }
          catch (ClassNotFoundException e)
          {
            throw new NoClassDefFoundError(e.getMessage());
          }
        }

}
