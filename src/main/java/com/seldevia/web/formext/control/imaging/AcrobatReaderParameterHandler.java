/*
 * Builds the HTML and script that embed a PDF viewer for an image viewer control.
 * canRenderObjectTag decides whether an object tag is used and, when it is, sets the control's
 * scripting flags. renderApplicationType and renderParameters write the object's type and document
 * parameter. renderScriptBlock writes an inline script that creates and registers a client-side
 * viewer for the same control id, with every embedded string passed through escapeScriptString.
 */
package com.seldevia.web.formext.control.imaging;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.IOException;
import java.io.Writer;

public class AcrobatReaderParameterHandler extends ViewerParameterHandler
{
   public boolean isMayScript()
   {
      return false;
   }

   public boolean isJavaApplet()
   {
      return false;
   }

   public boolean isActiveX()
   {
      return true;
   }

   public boolean canRenderObjectTag(ImageViewerControl control, ClientInfo clientInfo)
   {
      // Only Internet Explorer clients can get an object tag; for others this returns false
      // without reading the provider or changing the control.
      boolean renderObject = clientInfo.isBrowser(ClientInfo.MSIE);
      if (renderObject)  //If we would render object tag
      {
         ViewerProvider provider = control.getProvider();
         String launchIframe = provider.getValue("adobeLaunchControlInIFrame");
         // A missing or empty setting leaves the choice unchanged; "true" in any letter case
         // suppresses the object tag, and any other value keeps it.
         if (launchIframe != null && launchIframe.length() > 0)
         {
            renderObject = !Boolean.valueOf(launchIframe).booleanValue();
         }
         if (renderObject)  //If we will render object tag still
         {
			 // These flags are changed as a side effect, and only when the method returns true.
			 control.setActiveXMayScript(true);
			 control.setActiveXScriptable(true);
         }
      }
      return renderObject;
   }

   public boolean isPluginSupported(ImageViewerControl control,
                  ClientInfo clientInfo, String contentType)
   {
      // Reports support for every content type without examining its arguments.
      return true;
   }

   public boolean isLocalFileSupported(ClientInfo clientInfo)
   {
      return false;
   }

   public void renderApplicationType(Writer out) throws IOException
   {
      renderAttribute("type", "application/pdf", out);
   }

   public void renderParameters(Writer out,
                       ImageViewerControl control,
                       ViewerProvider provider,
                       String baseUrl,
                       ClientInfo clientInfo,
                       String[] docUrls,
                       String[] annoUrls) throws IOException
   {
      String paramName = provider.getParamMappingValue("ImgFilename");
	  // Only the first URL becomes the filename parameter, and the rest go to the script block.
	  // With null or no URLs, an empty value is still written, so the parameter element is present
	  // either way.
	  if (docUrls != null && docUrls.length > 0)
	  {
		 String docUrl = docUrls[0];
	     renderParameterElement(paramName, docUrl, out);
	  }
	  else
	  {
	     renderParameterElement(paramName, "", out);
	  }
   }

   public void renderScriptBlock(Writer out,
                       ImageViewerControl control,
                       ViewerProvider provider,
                       String baseUrl,
                       ClientInfo clientInfo,
                       String[] docUrls,
                       String[] annoUrls) throws IOException
   {
      String currUser = SessionManagerHttpBinding.getUsername();
      IvfConfigHelper config = IvfConfigHelper.getInstance();
      // The configured path is appended to baseUrl by plain concatenation, with no separator
      // added.
      String ajaxUrl = baseUrl + config.getIvfConfigParam("GetDocumentURL");

      out.write("\n<script>");
      out.write("\nvar viewer=ivfcommon.createViewer(\"" + escapeScriptString(control.getId()) + "\", AbstractViewer.PROVIDER_ACROBATREADER, \"" + escapeScriptString(baseUrl) + "\", null, \"" + escapeScriptString(currUser) + "\");");
      out.write("\nif(viewer)");
      out.write("\n{");
      out.write("\n  viewer.setObjectID(\"" + escapeScriptString(control.getObjectId()) + "\");");
      if(control.getFormat() != null)
      {
         out.write("\n  viewer.setFormat(\"" + escapeScriptString(control.getFormat()) + "\");");
      }
      if(control.getPageModifier() != null)
      {
         out.write("\n  viewer.setPageModifier(\"" + escapeScriptString(control.getPageModifier()) + "\");");
      }
      out.write("\n  viewer.setInlineRequestUrl(\"" + escapeScriptString(ajaxUrl) + "\");");
      out.write("\n  ivfcommon.addViewer(\"" + escapeScriptString(control.getId()) + "\", viewer);");
      out.write("\n");

      // The loop starts at 1 because docUrls[0] is already written by renderParameters. With three
      // URLs, entries 1 and 2 become fallback calls. A null array writes none.
      for (int i=1; docUrls != null && i<docUrls.length; i++)
      {
         String tmpUrl = docUrls[i];
         out.write("\n  viewer.addDocumentFallbackUrl(\"" + escapeScriptString(tmpUrl) + "\");");
      }
      out.write("\n");
      out.write("\n}");
      out.write("</script>");
   }

   private static String escapeScriptString(String value)
   {
      // String.valueOf turns null into the text "null", so a missing value appears as that word in
      // the script instead of throwing.
      String str = String.valueOf(value);
      StringBuffer buf = new StringBuffer(str.length() + 16);
      for (int i = 0; i < str.length(); i++)
      {
         char c = str.charAt(i);
         // Quotes, backslash, angle brackets, ampersand, control characters and the two Unicode
         // line separators are escaped so a value cannot close the string literal or the script
         // element.
         if (c < 0x20 || c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>'
             || c == '&' || c == '\u2028' || c == '\u2029')
         {
            String hex = Integer.toHexString(c);
            buf.append("\\u");
            for (int j = hex.length(); j < 4; j++)
            {
               buf.append('0');
            }
            buf.append(hex);
         }
         else
         {
            buf.append(c);
         }
      }
      return buf.toString();
   }

   public String getInstallationUrl()
   {
      return null;
   }
}
