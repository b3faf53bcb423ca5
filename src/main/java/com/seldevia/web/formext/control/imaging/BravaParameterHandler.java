/*
 * Renders the HTML that embeds a Brava ActiveX viewer: the object's MIME type attribute, IE
 * event-binding scripts, one multi-line bravaXParams param tag, and a script block that registers
 * the viewer with the page's ivfcommon runtime. renderParameters reads the control's bravaXParams
 * text line by line and rewrites each name=value line. It fills in document and markup URLs, the
 * display name, the extension, the user name and feature flags, using the inherited annotation and
 * printing switches. renderScriptBlock then creates the JavaScript viewer object, giving it the
 * remaining document URLs (docUrls from index 1) as fallbacks along with a markup URL. Every value
 * put into HTML or script text passes through one of the two private escapers at the end of the
 * class.
 */
package com.seldevia.web.formext.control.imaging;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.URLEncoderCache;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.Iterator;

/**
 * Relies on state inherited from ViewerParameterHandler: m_bEnableAnno, m_bEnableAnnoEdit and
 * m_bEnablePrinting decide which markup and printing lines renderParameters emits and what they
 * contain.
 */
public class BravaParameterHandler extends ViewerParameterHandler
{

	
    /**
     * Names of keys inside the bravaXParams text; renderParameters compares them
     * case-insensitively against the trimmed part of each line before its first '='.
     */
    public static final String 	BRAVA_PARAM_USERNAME 				= "UserName";
    public static final String 	BRAVA_PARAM_PRELOADMARKUPNAME 		= "PreloadMarkupName";
    public static final String 	BRAVA_PARAM_DISPLAYNAME 			= "DisplayName";	
    public static final String 	BRAVA_PARAM_DOCID 					= "DocID";
    public static final String 	BRAVA_PARAM_DOCEXTENSION			= "DocExtension";
    public static final String 	BRAVA_PARAM_GETMARKUP 				= "GetMarkup";
    public static final String 	BRAVA_PARAM_MARKUPLIST 				= "MarkupList";
    public static final String     BRAVA_PARAM_CREATEMARKUP 			= "CreateMarkup";
    public static final String 	BRAVA_PARAM_UPDATEMARKUP 			= "UpdateMarkup";
    public static final String     BRAVA_PARAM_ENABLEPRINTING          = "EnablePrinting";
    public static final String     BRAVA_PARAM_ENABLETHUMBNAILPANEL    = "EnableThumbnailPanel";
    public static final String 	BRAVA_PARAM_ENABLEMARKUP 			= "EnableMarkup";
    public static final String 	BRAVA_PARAM_ENABLEMARKUPSAVE 		= "EnableMarkupSave";
    public static final String 	BRAVA_PARAM_ENABLEMARKUPABCGROUPTOOL 	= "EnableMarkupAbcGroupTool";
    public static final String 	BRAVA_PARAM_ENABLEMARKUPARROWTOOL 	= "EnableMarkupArrowTool";
    public static final String 	BRAVA_PARAM_ENABLEMARKUPBLOCKOUTTOOL 	= "EnableMarkupBlockoutTool";
    public static final String 	BRAVA_PARAM_ENABLEMARKUPCHANGEMARKTOOL 	= "EnableMarkupChangemarkTool";
    public static final String 	BRAVA_PARAM_ENABLEMARKUPCLOUDGROUPTOOL 	= "EnableMarkupCloudGroupTool";
    public static final String 	BRAVA_PARAM_ENABLEMARKUPHPERLINKTOOL 	= "EnableMarkupHyperlinkTool";
    public static final String 	BRAVA_PARAM_ENABLEMARKUPLINEARGROUPTOOL 	= "EnableMarkupLinearGroupTool";
    public static final String 	BRAVA_PARAM_ENABLEMARKUPRASTERTOOL 	= "EnableMarkupRasterTool";
    public static final String 	BRAVA_PARAM_ENABLEMARKUPSHAPEGROUPTOOL 	= "EnableMarkupShapeGroupTool";
    public static final String 	BRAVA_PARAM_ENABLEMARKUPSKETCHGROUUPTOOL 	= "EnableMarkupSketchGroupTool";
    public static final String 	BRAVA_PARAM_ENABLEMARKUPSTAMPTOOL 				= "EnableMarkupStampTool";
    public static final String 	BRAVA_PARAM_ENABLEMARKUPTEXTTOOL 				= "EnableMarkupTextTool";
    public static final String 	BRAVA_PARAM_PRELOADREADONLYMARKUPNAMES 			= "PreloadReadOnlyMarkupNames";
    public static final String 	BRAVA_PARAM_ENABLEMARKUPCLOSEFORREVIEW 			= "EnableMarkupCloseForReview";
    /**
     * Used in renderScriptBlock as the key passed to provider.getValue to read the viewer's server
     * URL.
     */
    public static final String     BRAVA_PARAM_LICSENCESERVERURL 					= "ServerProperties";
    
    /**
     * Names here that no branch of renderParameters tests are written back unchanged by its final
     * else branch.
     */
    public static final String     BRAVA_PARAM_GETLASTERROR 					= "GetLastError";
    public static final String     BRAVA_PARAM_INTEGRATIONURL 					= "IntegrationUrl";
    public static final String		BRAVA_PARAM_DLCONVERTERURL 					= "Download.Url.DLConverter";
    public static final String		BRAVA_PARAM_DOWNLOADURLMYRDRV 				= "Download.Url.Myrdrv";
    public static final String		BRAVA_PARAM_DOWNLOADURLSTAMPIMAGES 			= "Download.Url.StampImages";
    public static final String		BRAVA_PARAM_REMOVEPDFDIALOG 				= "RemovePdfDialog";
    public static final String		BRAVA_PARAM_EXPORTPDF 						= "ExportPdf";
    public static final String		BRAVA_PARAM_EXPORTTIF 						= "ExportTif";
    public static final String		BRAVA_PARAM_EXPORTCSF 						= "ExportCsf";
    public static final String		BRAVA_PARAM_INTEGRATIONVERSION 				= "IntegrationVersion";
    public static final String		BRAVA_PARAM_DOWNLOADVERSIONMYRDRV 			= "Download.Version.Myrdrv";
    public static final String		BRAVA_PARAM_DOWNLOADVERSIONSTAMPIMAGES 		= "Download.Version.StampImages";
    public static final String		BRAVA_PARAM_DOWNLOADVERSIONDLCONVERTER 		= "Download.Version.DLConverter";
    public static final String		BRAVA_PARAM_DWNLOADVERSIONJPG2DL			= "Download.Version.JPG2DL";
    public static final String		BRAVA_PARAM_DOWNLOADVERSIONLT2DL			= "Download.Version.LT2DL";
    public static final String		BRAVA_PARAM_DOWNLOADVERSIONPDF2DL			= "Download.Version.Pdf2DL";
    public static final String		BRAVA_PARAM_DOWNLOADURLCADLOADERS 			= "Download.Version.CADLoaders";
    public static final String		BRAVA_PARAM_DOWNLOADVERSIONCADLOADERS 		= "bravaDownloadVersionCADLoaders";
    public static final String		BRAVA_PARAM_DOWNLOADVERSIONOFFICELOADERS 	= "Download.Version.OfficeLoaders";
    /**
     * Used both as the control parameter key holding the whole multi-line configuration text and
     * as the name of the single param tag that renderParameters writes.
     */
    public static final String		BRAVA_PARAM_BRAVAXPARAMS 					= "bravaXParams";
    
    
    
    public boolean isMayScript()
    {
        return false;
    }

    public boolean isJavaApplet()
    {
        return false;
    }

    /**
     * The viewer is delivered only as an ActiveX object; the applet, MayScript and plugin queries
     * above and below all answer false.
     */
    public boolean isActiveX()
    {
        return true;
    }

    public boolean canRenderObjectTag(ImageViewerControl control, ClientInfo clientInfo)
    {
    	return true;
    }

    public boolean isPluginSupported(ImageViewerControl control, ClientInfo clientInfo, String appletFormat)
    {
    	return false;
    }

    public boolean isLocalFileSupported(ClientInfo clientInfo)
    {
    	// Local files are reported as supported only when the client is detected as Internet
    	// Explorer.
    	return clientInfo.isBrowser(ClientInfo.MSIE);
    }

    public void renderApplicationType(Writer out) throws IOException
    {
        // Written as the type attribute of the object tag.
        renderAttribute("type", "application/x-bravadtx", out);
    }

    public void renderControlScript(Writer out, ImageViewerControl control, String baseUrl)
    throws IOException
    {
        // Each block uses the IE-specific FOR/EVENT script binding for the object with this
        // control's id and forwards the event argument to ivfcommon.handleViewerEvent with a
        // matching BravaViewer event constant. The guard skips the call when the argument is
        // undefined or null.
        out.write("\n<script language=\"JavaScript\" FOR=\"" + control.getId() + "\" EVENT=\"FileLoaded(Filename)\">");
        out.write("\nif(typeof Filename != 'undefined' && Filename != null)");        
        out.write("\n  ivfcommon.handleViewerEvent(\"" + control.getId() + "\", BravaViewer.Event_FileLoaded, Filename);");
      
        out.write("\n</script>");
        out.write("\n<script language=\"JavaScript\" FOR=\"" + control.getId() + "\" EVENT=\"FileLoadFailure(Filename)\">");
        out.write("\nif(typeof Filename != 'undefined' && Filename != null)");
        out.write("\n  ivfcommon.handleViewerEvent(\"" + control.getId() + "\", BravaViewer.Event_FileLoadFailure, Filename);");
        out.write("\n</script>");      
        out.write("\n<script language=\"JavaScript\" FOR=\"" + control.getId() + "\" EVENT=\"MarkupLoadFailure(Filename)\">");
        out.write("\nif(typeof Filename != 'undefined' && Filename != null)");     
        out.write("\n  ivfcommon.handleViewerEvent(\"" + control.getId() + "\", BravaViewer.Event_MarkupLoadFailure, Filename);");
        out.write("\n</script>");
        out.write("\n<script language=\"JavaScript\" FOR=\"" + control.getId() + "\" EVENT=\"PrintJobComplete(JobName)\">");
        out.write("\nif(typeof JobName != 'undefined' && JobName != null)");      
        out.write("\n  ivfcommon.handleViewerEvent(\"" + control.getId() + "\", BravaViewer.Event_PrintJobComplete, JobName);");
        out.write("\n</script>");   
        out.write("\n<script language=\"JavaScript\" FOR=\"" + control.getId() + "\" EVENT=\"ExportPDFSuccess(Filename)\">");
        out.write("\nif(typeof Filename != 'undefined' && Filename != null)");      
        out.write("\n  ivfcommon.handleViewerEvent(\"" + control.getId() + "\", BravaViewer.Event_PDFExportSuccess, Filename);");
        out.write("\n</script>");   
        out.write("\n<script language=\"JavaScript\" FOR=\"" + control.getId() + "\" EVENT=\"ExportPDFFailure(Filename)\">");
        out.write("\nif(typeof Filename != 'undefined' && Filename != null)");      
        out.write("\n  ivfcommon.handleViewerEvent(\"" + control.getId() + "\", BravaViewer.Event_PDFExportFailure, Filename);");
        
        out.write("\n</script>");
    }

    public void renderParameters(Writer out, ImageViewerControl control, ViewerProvider provider, String baseUrl, ClientInfo clientInfo, String docUrls[], String annoUrls[])
    throws IOException
    {
    	
    	// Without an object id nothing is written at all, not even the param tag or the runtime
    	// error message.
    	if(control.getObjectId() == null || control.getObjectId().length() == 0){
    	   	return;
    	}
    	    	
    	//find the bravaXParams value among the control parameters
    	String bravaXParamsValue = "";
    	// Finds the bravaXParams entry by case-insensitive key; if several keys match, the last
    	// one visited in map iteration order wins. If none match, the value stays empty, the read
    	// loop sees no lines, and an empty param value is written.
    	for (Iterator it = control.getParams().keySet().iterator(); it.hasNext();) {
    		String pnm = it.next().toString();
    		String pvl = (String)control.getParams().get(pnm);
    		if (pnm != null && pnm.length() > 0){
    			if (BravaParameterHandler.BRAVA_PARAM_BRAVAXPARAMS.equalsIgnoreCase(pnm)){
    				bravaXParamsValue = pvl;
    			}
    		}
    	}
    	
        // The param value stays open across the loop below, so every rewritten line lands inside
        // one quoted attribute, each ending in a newline, until the closing quote is written after
        // the loop.
        out.write("\n<param name=\"");
        out.write(BravaParameterHandler.BRAVA_PARAM_BRAVAXPARAMS);
        out.write("\" value=\"");
        
    	boolean allowEdit = false;
    	String retrievalMarkup = null;
    	String saveMarkup = null;
    	// The markup URLs and allowEdit are computed only with annotations enabled; otherwise they
    	// stay null and false, which suppresses MarkupList, CreateMarkup and UpdateMarkup and
    	// turns every markup tool flag false.
    	if (m_bEnableAnno)
    	{
    		IvfConfigHelper config = IvfConfigHelper.getInstance();
    		// The retrieval URL joins with '&', so it extends the query already present in
    		// GetAnnotationURL, while the save URL starts its query with '?'. For an object id
    		// 0a1b the retrieval form ends in "&objectId=0a1b&annoformat=igc_markup".
    		retrievalMarkup = baseUrl + String.format("%s&%s=%s&%s=%s",
    				config.getIvfConfigParam("GetAnnotationURL"),
    				"objectId", escapeHtmlAttribute(control.getObjectId()),
    				"annoformat", "igc_markup");
    		
    		saveMarkup = baseUrl + String.format("%s?%s=%s&%s=%s",
    				config.getIvfConfigParam("SaveAnnotationURL"),
    				"objectId", escapeHtmlAttribute(control.getObjectId()),
    				"annoformat", "igc_markup");
    		
    		// Per-object permission check; its result gates markup creation, updates and the
    		// markup toolbar buttons.
    		allowEdit = checkUserAnnotationPermission(control.getObjectId());
    	}

    	StringReader sr  = null;
    	BufferedReader in  = null; 
    	try {
    		sr = new StringReader(bravaXParamsValue);
    		in = new BufferedReader(sr);
    		String line;

			while ( (line = in.readLine()) != null){
				// Lines containing an HTML comment opener are dropped rather than copied, so they
				// never reach the output.
				if (line.contains("<!--"))
					continue;
				
				// Only the first '=' splits the line, so values may contain '='; for
				// "IntegrationUrl=a.do?x=1" the name is "IntegrationUrl" and the value "a.do?x=1".
				// Lines with no '=' are dropped.
				int pos = line.indexOf("=");
				if (pos == -1)
					continue;
			
				String pnm = line.substring(0, pos);
				//trim the space
				pnm = pnm.trim();
				// The name is trimmed but the value keeps any surrounding spaces, and every branch
				// writes the trimmed name.
				String pvl = line.substring(pos + 1, line.length());
				// The configured DocID value is ignored and replaced by the first document URL;
				// the remaining URLs become fallbacks in renderScriptBlock. With no URLs the key
				// is written with an empty value.
				if (BravaParameterHandler.BRAVA_PARAM_DOCID.equalsIgnoreCase(pnm)){
					if(docUrls != null && docUrls.length > 0)
					{
						String docUrl = docUrls[0];
						out.write(pnm + "=" + docUrl + "\n");
					}
					else
					{
						out.write(pnm + "=" + "\n");
					}
				}else if(BravaParameterHandler.BRAVA_PARAM_DISPLAYNAME.equalsIgnoreCase(pnm)){
					//add generated displayName
		            pvl = URLEncoderCache.getEncodedString(getObjectName(control.getObjectId()));
					out.write(pnm + "=" + pvl + "\n");
				}else if(BravaParameterHandler.BRAVA_PARAM_DOCEXTENSION.equalsIgnoreCase(pnm)){
					//find the file dos extension and use it. if not found, check the 
					//display name extension. If not found there either, default it to content type.
					String fileExtension = getDOSExtension(control.getObjectId());
					if (fileExtension !=null && fileExtension.length() > 0)
						out.write(pnm + "=" + fileExtension + "\n");
					else{
						fileExtension = null;
						//check the doc display
						String displayName = getObjectName(control.getObjectId());
						if (displayName !=null && displayName.length() > 0){
							// For a display name "report.final.pdf" the last '.' gives "pdf".
							int pid = displayName.lastIndexOf(".");
							if (pid > -1 ){ //got the extension
								fileExtension = displayName.substring(pid + 1);
								out.write(pnm + "=" + fileExtension + "\n");
							}
						}
						if (fileExtension !=null && fileExtension.length() > 0){
							//also write the format
							fileExtension = control.getFormat();
							out.write(pnm + "=" + escapeHtmlAttribute(fileExtension) + "\n");
						}else{
							//nothing found, use the content type
							ViewerParameterHandler handler = provider.getViewerHandler();
							out.write(pnm + "=" + handler.getContentType(control.getObjectId()) + "\n");
						}
					}
				}else if(BravaParameterHandler.BRAVA_PARAM_USERNAME.equalsIgnoreCase(pnm)){
					// The configured value is replaced by the control's user name, HTML-attribute
					// escaped because it sits inside the value attribute.
					out.write(pnm + "=" + escapeHtmlAttribute(control.getUserName()) + "\n");
				}else if(BravaParameterHandler.BRAVA_PARAM_GETMARKUP.equalsIgnoreCase(pnm)){
					if (m_bEnableAnno) {
                        // With annotations off the GetMarkup line is dropped. Otherwise the
                        // retrieval URL is used, and if annoUrls[0] contains "annoFilePath=",
                        // everything from that prefix to the end is appended after '&'; for
                        // "x?id=1&annoFilePath=/a/b" the suffix "&annoFilePath=/a/b" is added.
                        String annoUrl = annoUrls[0];
                        String markupUrl = retrievalMarkup;
                        String prefix = "annoFilePath=";
                        int index = annoUrl.indexOf(prefix);
                        if (index >= 0) {
                            markupUrl = markupUrl + "&" + annoUrl.substring(index);
                        }
                        out.write(pnm + "=" + markupUrl + "\n");
                    }
				}
				else if(BravaParameterHandler.BRAVA_PARAM_MARKUPLIST.equalsIgnoreCase(pnm)){
					if (m_bEnableAnno && retrievalMarkup != null && retrievalMarkup.length() > 0) {
                        out.write(pnm + "=" + retrievalMarkup + "\n");
                    }
				}
				else if(BravaParameterHandler.BRAVA_PARAM_CREATEMARKUP.equalsIgnoreCase(pnm)){
					// Creating and updating markup both need annotations enabled, annotation
					// editing enabled and the per-object permission; if any is missing the line is
					// dropped.
					if (allowEdit && m_bEnableAnno && m_bEnableAnnoEdit && saveMarkup != null && saveMarkup.length() > 0) {
                        out.write(pnm + "=" + saveMarkup + "\n");
                    }
				}
				else if(BravaParameterHandler.BRAVA_PARAM_UPDATEMARKUP.equalsIgnoreCase(pnm)){
					if (allowEdit && m_bEnableAnno && m_bEnableAnnoEdit && saveMarkup!=null && saveMarkup.length() > 0) {
                        out.write(pnm + "=" + saveMarkup + "\n");
                    }
				}
				else if(BravaParameterHandler.BRAVA_PARAM_PRELOADMARKUPNAME.equalsIgnoreCase(pnm)){
					// The user's name doubles as the markup name to preload; the line is dropped
					// when annotations are off.
					if (m_bEnableAnno)
						out.write(pnm + "=" + escapeHtmlAttribute(control.getUserName()) + "\n");
				}
				else if(BravaParameterHandler.BRAVA_PARAM_ENABLEMARKUPCLOSEFORREVIEW.equalsIgnoreCase(pnm)){
					if (m_bEnableAnno)
						out.write(pnm + "=" + pvl + "\n");
				}
				else if(BravaParameterHandler.BRAVA_PARAM_PRELOADREADONLYMARKUPNAMES.equalsIgnoreCase(pnm)){
					//need to check the EnableMarkupCloseForReview flag in bravaXParams
					boolean closeForReview = false;
					// Searches the whole bravaXParams text, not just this line. The substring
					// skips the flag name plus its '=' and takes the next four characters; for
					// "EnableMarkupCloseForReview=true" this is "true", which parseBoolean
					// accepts, while any other four characters give false.
					int index = bravaXParamsValue.indexOf(BravaParameterHandler.BRAVA_PARAM_ENABLEMARKUPCLOSEFORREVIEW);
					if (index > -1){ //has flag
						closeForReview = Boolean.parseBoolean(bravaXParamsValue.substring(index + BravaParameterHandler.BRAVA_PARAM_ENABLEMARKUPCLOSEFORREVIEW.length() + 1, 
								index + BravaParameterHandler.BRAVA_PARAM_ENABLEMARKUPCLOSEFORREVIEW.length() + 5));
					}
											
					// Emits the value "all" only when annotations are on and close-for-review is
					// set; otherwise the line is dropped.
					if (m_bEnableAnno && closeForReview)
						out.write(pnm + "=all\n");
				}
				
				else if(BravaParameterHandler.BRAVA_PARAM_EXPORTPDF.equalsIgnoreCase(pnm)
				        || BravaParameterHandler.BRAVA_PARAM_EXPORTTIF.equalsIgnoreCase(pnm)
				        || BravaParameterHandler.BRAVA_PARAM_EXPORTCSF.equalsIgnoreCase(pnm)){
					// The three export lines are kept only when the RemovePdfDialog flag in the
					// same text reads true, extracted the same way as the close-for-review flag.
					boolean removePdfDialog = false;
					//check the redaction dialog
					int index = bravaXParamsValue.indexOf(BravaParameterHandler.BRAVA_PARAM_REMOVEPDFDIALOG);
					if (index > -1){ //has flag
						removePdfDialog = Boolean.parseBoolean(bravaXParamsValue.substring(index + BravaParameterHandler.BRAVA_PARAM_REMOVEPDFDIALOG.length() + 1, 
								index + BravaParameterHandler.BRAVA_PARAM_REMOVEPDFDIALOG.length() + 5));
					}
						
					if(removePdfDialog){ //if true, add export
						if(!(pvl.startsWith("http://") || pvl.startsWith("https://")))
			        		pvl = baseUrl + pvl + "&objectId=" + escapeHtmlAttribute(control.getObjectId());
			        	
			        	out.write(pnm + "=" + pvl + "\n");
					}
				}else if (BravaParameterHandler.BRAVA_PARAM_INTEGRATIONURL.equalsIgnoreCase(pnm) 
						|| BravaParameterHandler.BRAVA_PARAM_DLCONVERTERURL.equalsIgnoreCase(pnm)
						|| BravaParameterHandler.BRAVA_PARAM_DOWNLOADURLMYRDRV.equalsIgnoreCase(pnm)
						|| BravaParameterHandler.BRAVA_PARAM_DOWNLOADURLSTAMPIMAGES.equalsIgnoreCase(pnm)){
				    // Relative download and integration paths are prefixed with baseUrl; absolute
				    // http or https values pass through unchanged.
				    if (!(pvl.startsWith("http://") || pvl.startsWith("https://")))
				        pvl = baseUrl + pvl;
				    
				    out.write(pnm + "=" + pvl + "\n");
				}else if (BravaParameterHandler.BRAVA_PARAM_ENABLEPRINTING.equalsIgnoreCase(pnm)){
				    // The configured value is ignored; the inherited printing switch decides.
				    out.write(pnm + "=" + Boolean.toString(m_bEnablePrinting) + "\n");
				}else if (BravaParameterHandler.BRAVA_PARAM_ENABLETHUMBNAILPANEL.equalsIgnoreCase(pnm)){
				    // Written unchanged, exactly as the final else branch would.
				    out.write(pnm + "=" + pvl + "\n");
				}else if(BravaParameterHandler.BRAVA_PARAM_ENABLEMARKUP.equalsIgnoreCase(pnm)){
					// The configured value is ignored; the inherited annotation switch decides.
					out.write(pnm + "=" + Boolean.toString(m_bEnableAnno) + "\n");
				}else if(BravaParameterHandler.BRAVA_PARAM_ENABLEMARKUPSAVE.equalsIgnoreCase(pnm)
				|| BravaParameterHandler.BRAVA_PARAM_ENABLEMARKUPABCGROUPTOOL.equalsIgnoreCase(pnm)
				|| BravaParameterHandler.BRAVA_PARAM_ENABLEMARKUPARROWTOOL.equalsIgnoreCase(pnm)
				|| BravaParameterHandler.BRAVA_PARAM_ENABLEMARKUPBLOCKOUTTOOL.equalsIgnoreCase(pnm)
				|| BravaParameterHandler.BRAVA_PARAM_ENABLEMARKUPCHANGEMARKTOOL.equalsIgnoreCase(pnm)
				|| BravaParameterHandler.BRAVA_PARAM_ENABLEMARKUPCLOUDGROUPTOOL.equalsIgnoreCase(pnm)
				|| BravaParameterHandler.BRAVA_PARAM_ENABLEMARKUPHPERLINKTOOL.equalsIgnoreCase(pnm)
				|| BravaParameterHandler.BRAVA_PARAM_ENABLEMARKUPLINEARGROUPTOOL.equalsIgnoreCase(pnm)
				|| BravaParameterHandler.BRAVA_PARAM_ENABLEMARKUPRASTERTOOL.equalsIgnoreCase(pnm)
				|| BravaParameterHandler.BRAVA_PARAM_ENABLEMARKUPSHAPEGROUPTOOL.equalsIgnoreCase(pnm)
				|| BravaParameterHandler.BRAVA_PARAM_ENABLEMARKUPSKETCHGROUUPTOOL.equalsIgnoreCase(pnm)
				|| BravaParameterHandler.BRAVA_PARAM_ENABLEMARKUPSTAMPTOOL.equalsIgnoreCase(pnm)
				|| BravaParameterHandler.BRAVA_PARAM_ENABLEMARKUPTEXTTOOL.equalsIgnoreCase(pnm)){
					//All markup toolbar buttons enabled only when annotation editing is allowed
					out.write(pnm + "=" + Boolean.toString((m_bEnableAnno&&m_bEnableAnnoEdit && allowEdit)) + "\n");
				}else{
					// Any other name, including lines whose name is empty, is copied through with
					// its name trimmed and its value unchanged.
					out.write(pnm + "=" + pvl + "\n");
				}
			}
    	}catch (IOException e2) {
    		  // On a read failure both readers are closed, ignoring a failure of the close itself,
    		  // and the original exception is rethrown, so the param tag is left unterminated in
    		  // the output.
    		  if (in != null)
					try {
						in.close();
					} catch (IOException e) {
					}
    		  if(sr != null)
    			  sr.close();
    		  throw e2;
		} 
        // Closes the value attribute and the param tag opened before the loop.
        out.write("\">");
        // Follows the param with a message read from the NLS key MSG_BRAVA_ON_NONEIE, rendered by
        // the inherited helper.
        renderRuntimeSupportErrorMessage(out, getNlsString("MSG_BRAVA_ON_NONEIE"));
    }

    public void renderScriptBlock(Writer out, ImageViewerControl control, ViewerProvider provider, String baseUrl, ClientInfo clientInfo,String docUrls[], String annoUrls[])
    throws IOException
    {
        // Builds a script that creates the viewer through ivfcommon.createViewer and configures
        // it; each value embedded in a string literal passes through escapeJsString.
        String currUser = SessionManagerHttpBinding.getUsername();
        
        IvfConfigHelper config = IvfConfigHelper.getInstance();

        String ajaxUrl = baseUrl + config.getIvfConfigParam("GetDocumentURL");
        String auditTrailUrl = getAuditTrailUrl(control, baseUrl);
        // Looked up under the key "ServerProperties" and passed on through setLicsenceServerUrl.
        String bravaServerUrl = provider.getValue(BRAVA_PARAM_LICSENCESERVERURL);
        out.write("\n<script>");
        out.write("\nvar viewer=ivfcommon.createViewer(\"" + escapeJsString(control.getId()) + "\", AbstractViewer.PROVIDER_BRAVA, \"" + escapeJsString(baseUrl) +  "\", \"" + escapeJsString(auditTrailUrl) + "\", \"" + escapeJsString(currUser) + "\");");
        out.write("\nif(viewer)");
        out.write("\n{");
        out.write("\n  viewer.setObjectID(\"" + escapeJsString(control.getObjectId()) + "\");");
        // Format and page modifier setters are emitted only when the control has values for them.
        if (control.getFormat() != null){
            out.write("\n  viewer.setFormat(\"" + escapeJsString(control.getFormat()) + "\");");
        }
        if (control.getPageModifier() != null){
            out.write("\n  viewer.setPageModifier(\"" + escapeJsString(control.getPageModifier()) + "\");");
        }
        out.write("\n  viewer.setInlineRequestUrl(\"" + escapeJsString(ajaxUrl) + "\");");
        out.write("\n  viewer.setLicsenceServerUrl(\"" + escapeJsString(bravaServerUrl) + "\");");
        // Edit mode depends only on the editing switch here, not on the per-object permission used
        // in renderParameters.
        if (m_bEnableAnnoEdit) {
            out.write("\n  viewer.setEditAnnotation(true);");
        }
        out.write("\n  ivfcommon.addViewer(\"" + escapeJsString(control.getId()) + "\", viewer);");

        out.write("\n");

        
        // Starts at index 1 because docUrls[0] was already written as DocID in renderParameters; a
        // null or one-element array adds no fallbacks.
        for(int i  = 1; docUrls != null && i < docUrls.length; i++)
        {
        	String tmpUrl = docUrls[i];
        	out.write("\n  viewer.addDocumentFallbackUrl(\"" + escapeJsString(tmpUrl) + "\");");
        }
        
     // add the Markup URL
        String retrievalMarkup = baseUrl +
          String.format("%s&%s=%s&%s=%s",
                                config.getIvfConfigParam("GetAnnotationURL"),
                                "objectId", control.getObjectId(),
                        "annoformat", "igc_markup");
     
        out.write("\n  viewer.addAnnotationFallbackUrl(\"" + escapeJsString(retrievalMarkup) + "\");");

        out.write("\n");
        // The fallback URL calls sit inside the same if(viewer) block as the setup calls, so
        // nothing runs when createViewer returns a falsy value.
        out.write("\n}");
        out.write("</script>");
    }
    

	public String getInstallationUrl() {
		// Reports that no installation URL is available.
		return null;
	}

	/**
	 * Produces text for a double- or single-quoted JavaScript string literal. String.valueOf turns
	 * null into the text "null".
	 */
	private static String escapeJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': case '>': case '&': case '\u2028': case '\u2029':
					sb.append(String.format("\\u%04x", (int) c));
					break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Produces text for a double- or single-quoted HTML attribute; null becomes "null". For a"b
	 * the result is a&quot;b, and '&' is handled by its own case so existing entities are escaped
	 * again.
	 */
	private static String escapeHtmlAttribute(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
