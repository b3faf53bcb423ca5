/*
 * Receives annotation bytes posted in a request body, writes them to a temporary file and, when
 * the byte count matches the declared content length, passes that file to
 * SBOWrapper.saveAnnotation for the object named by objectId. All work runs inside onInit, and any
 * IOException that escapes is rewrapped as WrapperRuntimeException. processAnnotationRequest
 * writes its plain-text reply, starting with OK: or NOT OK:, from its finally block, after closing
 * the streams and deleting the temporary file.
 */
package com.seldevia.webcomponent.library.imaging;

import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.imaging.ImagingException;
import com.seldevia.web.imaging.SBOWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveAnnotation extends Component
{
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        try
        {
            HttpServletRequest req = (HttpServletRequest) getPageContext().getRequest();
            HttpServletResponse rsp = (HttpServletResponse) getPageContext().getResponse();
            processAnnotationRequest(req, rsp);
        }
        catch (IOException ex)
        {
            throw new WrapperRuntimeException("SaveAnnotation component failed.", ex);
        }
    }


    /**
     * result starts as a failure message and becomes OK only after the repository save returns;
     * each catch replaces it with the cause.
     */
    private void processAnnotationRequest(HttpServletRequest  request, HttpServletResponse response) throws IOException
    {
        /*  Content is saved twice.
         * first as a temporary file and
         * then as an annotation in the repository.
		 */
        String result = "NOT OK:";
        ServletInputStream sis = null;
        FileOutputStream fos = null;
        int cbWritten = 0;
        int cbContentLength = 0;
        String sTempAnnoFilename = null;
        String sDetail = null;
        File annotFile = null;

        String sId = request.getParameter("objectId");
        String sAnnoType = request.getParameter("annoformat");
        // The non-alphanumeric characters of objectId become underscores, so "09ab:1" gives a file
        // like "wdkivf.09ab_1,<random>.ant"; a missing id becomes "null". This call sits outside
        // the try, so if it throws, no reply is written and the exception goes to onInit.
        annotFile = File.createTempFile("wdkivf." + String.valueOf(sId).replaceAll("[^A-Za-z0-9]", "_") + "," , ".ant");
        sTempAnnoFilename = annotFile.getAbsolutePath();
        if (Trace.IMAGINGSERVICE)
            Trace.println(this, "Created temporary annotation file for get: " + sTempAnnoFilename);

        boolean bSaveSucceed = false;
        try
        {
            sis = request.getInputStream();
            // A length of -1 (unknown) or 0 both land in the "No Data!" branch, so the body is
            // never read.
            cbContentLength = request.getContentLength();

            if (cbContentLength <= 0)
                result = "NOT OK: No Data!";
            else if (sTempAnnoFilename == null)
                result = "NOT OK: No tempAnnoFilename parameter";
            else
            {
                fos = new FileOutputStream(sTempAnnoFilename);
                byte  byteBuf[] = new byte[4096];
                int intCount = 0;
                int intRead  = 0;
                // Reads until the stream returns -1; each chunk of up to 4096 bytes is written and
                // added to cbWritten.
                intRead = sis.read(byteBuf);

                while (intRead >= 0)
                {
                    fos.write(byteBuf,0, intRead);
                    intCount += intRead;
                    cbWritten += intRead;

                    if (com.seldevia.web.form.Trace.IMAGINGSERVICE)
                        com.seldevia.web.form.Trace.println("DocumentContent: Written " + intCount + " bytes");

                    intRead = sis.read(byteBuf);
                    fos.flush();
                }

                fos.flush();

                // The written count must equal the declared length; for example, 3000 bytes read
                // against a declared 4096 gives "Not enough data: 3000 of 4096".
                if (cbContentLength != cbWritten )
                {
                    if (sDetail != null)
                        result = "NOT OK: Not enough data: " + cbWritten + " of " + cbContentLength + "/" + sDetail;
                    else
                        result = "NOT OK: Not enough data: " + cbWritten + " of " + cbContentLength;
                }
                else
                    bSaveSucceed = true;
            }


            if ( bSaveSucceed )
            {
                String markupObjName = null;
                String sAnnoFilePath = request.getParameter("annoFilePath");


                // igc_markup annotations carry their object name in a request header
                if( sAnnoType.equalsIgnoreCase("igc_markup") )
                    markupObjName = request.getHeader("markupname");

                // The file must still exist at this point, because the finally block deletes it.
                SBOWrapper.getInstance().saveAnnotation( annotFile, sId, SessionManagerHttpBinding.getUsername(), sAnnoType, markupObjName, false );
                result = "OK: " + cbWritten + " bytes and saved in " + sTempAnnoFilename;
            }
        }
        catch (IOException ex)
        {
            ex.toString();
            if (Trace.IMAGINGSERVICE)
                Trace.error(this,"processAnnotationRequest: reading request annotation data; Exception " + ex.toString(), ex);
            result = "NOT OK: Unable to write to file " + sTempAnnoFilename + ": " + ex.getMessage();
        }
        catch (NullPointerException ex)
        {
            if (com.seldevia.web.form.Trace.IMAGINGSERVICE)
                com.seldevia.web.form.Trace.error(this,"processAnnotationRequest: Exception " + ex.toString(), ex);
            result = "NOT OK: Unable to save annotation into repository. Error:" + ex;
        }
        catch (ImagingException ex)
        {
            if (com.seldevia.web.form.Trace.IMAGINGSERVICE)
                com.seldevia.web.form.Trace.error(this,"processAnnotationRequest: Exception " + ex.toString(), ex);
            result = "NOT OK: Unable to save annotation into repository. Error: "  + ex;
        }
        finally
        {
            // Streams are closed before the temporary file is deleted, so the output file is no
            // longer open when delete runs.
            if (sis!=null)
                sis.close();

            if (fos!=null)
                fos.close();

            //Use the annotation file object for delete
            annotFile.delete();
            // The reply is sent whatever the outcome; its declared length is the character count
            // of result.
            response.setContentType("text/plain");
            response.setContentLength(result.length());
            OutputStream sos = response.getOutputStream();
            sos.write(result.getBytes());
            sos.flush();
        }
    }
}
