/*
 * Renders the HTML and JavaScript for a viewer that is shown as an ActiveX object loading an
 * OpenDocument text file. renderParameters writes the object's param elements: the view's mapped
 * parameters, one per role of the current user, and the first document URL. renderScriptBlock then
 * writes a script that creates the client-side viewer and registers the remaining document URLs as
 * fallbacks. The two methods share the convention that index 0 of the document array is the main
 * file and later entries are fallbacks. Non-Internet Explorer clients still get the markup,
 * followed by an error message.
 */
package com.seldevia.web.formext.control.imaging;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.io.Writer;

public class OpenOfficeParameterHandler extends ViewerParameterHandler
{
	/**
	 * @see com.seldevia.web.formext.control.imaging.ViewerParameterHandler#isMayScript()
	 */
	public boolean
	isMayScript()
	{
		return false;
	}

	/**
	 * @see com.seldevia.web.formext.control.imaging.ViewerParameterHandler#isJavaApplet()
	 */
	public boolean
	isJavaApplet()
	{
		return false;
	}

	/**
	 * @see com.seldevia.web.formext.control.imaging.ViewerParameterHandler#isActiveX()
	 */
	public boolean
	isActiveX()
	{
		// The handler reports itself as an ActiveX control only, never as an applet, and without
		// the MayScript attribute.
		return true;
	}

	/**
	 * @see com.seldevia.web.formext.control.imaging.ViewerParameterHandler#canRenderObjectTag(
	 *      com.seldevia.web.formext.control.imaging.ImageViewerControl,
	 *      com.seldevia.web.common.ClientInfo)
	 */
	public boolean
	canRenderObjectTag(ImageViewerControl view, ClientInfo client)
	{
		// The object tag is always rendered, whatever the browser, and the browser check is done
		// at the end of renderParameters instead.
		return true;
	}

	/**
	 * @see com.seldevia.web.formext.control.imaging.ViewerParameterHandler#isPluginSupported(
	 *      com.seldevia.web.formext.control.imaging.ImageViewerControl,
	 *      com.seldevia.web.common.ClientInfo, java.lang.String)
	 */
	public boolean
	isPluginSupported(ImageViewerControl view, ClientInfo client, String urlBase)
	{
		// No plugin route is offered, so the object tag is the only way this viewer is rendered.
		return false;
	}

	public void
	renderApplicationType(Writer out)
		throws IOException
	{
		// Uses the inherited attribute writer to set the object's type to the OpenDocument text
		// MIME type.
		renderAttribute("type", "application/vnd.oasis.opendocument.text", out);
	}

	/**
	 * @see com.seldevia.web.formext.control.imaging.ViewerParameterHandler#renderControlScript(
	 *      java.io.Writer, com.seldevia.web.formext.control.imaging.ImageViewerControl,
	 *      java.lang.String)
	 */
	public void
	renderControlScript(Writer out, ImageViewerControl view, String urlBase)
		throws IOException
	{
		// The two handlers are bound to the element whose id is the view id, and both have empty
		// bodies, so loading events are received but do nothing.
		out.write("\n<script language=\"JavaScript\" FOR=\"" + view.getId()
			+ "\" EVENT=\"OnLoadingComplete()\">");
		out.write("\n</script>");

		out.write("\n<script language=\"JavaScript\" FOR=\"" + view.getId()
			+ "\" EVENT=\"OnLoadingFailed(message)\">");
		out.write("\n</script>");
	}

	/**
	 * @see com.seldevia.web.formext.control.imaging.ViewerParameterHandler#renderParameters(
	 *      java.io.Writer, com.seldevia.web.formext.control.imaging.ImageViewerControl,
	 *      com.seldevia.web.formext.control.imaging.ViewerProvider, java.lang.String,
	 *      com.seldevia.web.common.ClientInfo, java.lang.String[], java.lang.String[])
	 */
	public void
	renderParameters(Writer out, ImageViewerControl view, ViewerProvider viewerProvider,
					 String urlBase, ClientInfo client, String[] docArray, String[] annotations)
		throws IOException
	{
		// render each configured parameter for this viewer
		for (Object paramName : view.getParams().keySet())
		{
			String name = paramName.toString();
			// The value is fetched again by the string form of the key, which finds it as long as
			// the parameter keys are Strings.
			String value = (String) view.getParams().get(name);
			// The provider may map a logical parameter name to the viewer's own name; a null or
			// empty mapping keeps the logical name.
			String realName = viewerProvider.getParamMappingValue(name);
			if (realName != null && realName.length() > 0)
				name = realName;

			// for autodownload parameter, prepend the documentum servlet
			if ("download".equals(name) && !value.startsWith("http://")
				&& !value.startsWith("https://"))
				value = urlBase + value;
			renderParameterElement(name, value, out);
		}

		// render role parameters
		try
		{
			// Any failure in looking up roles is swallowed, so the page still renders with no role
			// parameters.
			Context context = new Context();
			String[] roles = XForms.getRoleService(context).getRolesOfUser(SessionManagerHttpBinding.getSessionManager(),
											   SessionManagerHttpBinding.getCurrentDocbase(),
											   SessionManagerHttpBinding.getUsername());
			// Roles are numbered from 1, so ["admin", "viewer"] produces role1=admin and
			// role2=viewer, and each value is HTML-escaped.
			int index = 1;
			for (String role : roles)
			{
				String name = "role" + index;
				renderParameterElement(name, SafeHTMLString.escapeText(role), out);
				++index;
			}
		}
		catch (Exception ex)
		{
			// role parameters are optional; ignore failures
		}

		// render file name to load
		if (docArray != null && docArray.length > 0)
		{
			// Only the first URL becomes the file parameter; the rest are written as fallbacks by
			// renderScriptBlock, whose loop starts at index 1.
			String imgFilename = docArray[0];
			String realName = viewerProvider.getParamMappingValue("ImgFilename");
			renderParameterElement(realName, imgFilename, out);
		}

		// This runs after all parameters have been written, so on other browsers the error message
		// follows the param elements.
		if (!client.isBrowser(ClientInfo.MSIE))
		{
			// the ActiveX control is only available in Internet Explorer
			String message = getNlsString("MSG_ACTIVEXCONTROL_ON_NONEIE");
			renderRuntimeSupportErrorMessage(out, message);
			return;
		}
	}

	/**
	 * @see com.seldevia.web.formext.control.imaging.ViewerParameterHandler#renderScriptBlock(
	 *      java.io.Writer, com.seldevia.web.formext.control.imaging.ImageViewerControl,
	 *      com.seldevia.web.formext.control.imaging.ViewerProvider, java.lang.String,
	 *      com.seldevia.web.common.ClientInfo, java.lang.String[], java.lang.String[])
	 */
	public void
	renderScriptBlock(Writer out, ImageViewerControl view, ViewerProvider viewerProvider,
					  String urlBase, ClientInfo client, String[] docUrls, String[] annotationUrls)
		throws IOException
	{
		String username = SessionManagerHttpBinding.getUsername();

		IvfConfigHelper ivfConfigSvc = IvfConfigHelper.getInstance();
		// Both service URLs are built as urlBase plus the configured relative paths read through
		// the shared IVF config helper.
		String getDocUrl = urlBase + ivfConfigSvc.getIvfConfigParam("GetDocumentURL");
		String putDocUrl = urlBase + ivfConfigSvc.getIvfConfigParam("SaveDocumentURL");

		out.write("\n<script>");
		// The id, urlBase and username are placed unescaped inside JavaScript double-quoted
		// strings; null is passed as the fourth argument.
		out.write("\nvar viewer=ivfcommon.createViewer(\"" + view.getId() +
				  "\", AbstractViewer.PROVIDER_OPENOFFICE, \"" + urlBase + "\", null, \"" + username + "\");");
		out.write("\nif(viewer)");
		out.write("\n{");
		out.write("\n  viewer.setObjectID(\"" + view.getObjectId() + "\");");
		// Format and page modifier calls are written only when the view has those values set.
		if (view.getFormat() != null)
			out.write("\n  viewer.setFormat(\"" + view.getFormat() + "\");");
		if (view.getPageModifier() != null)
			out.write("\n  viewer.setPageModifier(\"" + view.getPageModifier() + "\");");
		
		out.write("\n  viewer.setInlineRequestUrl(\"" + getDocUrl + "\");");
		out.write("\n  viewer.setImageUploadUrl(\"" + putDocUrl + "\");");
	

		// add viewer to array of image viewers for this page
		out.write("\n  ivfcommon.addViewer(\"" + view.getId() + "\", viewer);");

		// Add document fallback URLs
		out.write("\n");
		// Starts at 1 because index 0 was already passed as the file parameter in
		// renderParameters; a null or one-element array writes no fallbacks.
		for (int i = 1; docUrls != null && (i < docUrls.length); ++i)
		{
			String fallbackUrl = docUrls[i];
			out.write("\n  viewer.addDocumentFallbackUrl(\"" + fallbackUrl + "\");");
		}

		out.write("\n");
		out.write("\n}");

		out.write("</script>");
	}

	/**
	 * @see com.seldevia.web.formext.control.imaging.ViewerParameterHandler#getInstallationUrl()
	 */
	public String
	getInstallationUrl()
	{
		// No installation URL is offered for this viewer.
		return null;
	}
}
