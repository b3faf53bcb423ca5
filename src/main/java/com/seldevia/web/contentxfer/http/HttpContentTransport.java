/*
 * Turns export and checkout operations into HTTP downloads. Before the operation runs, preProcess
 * puts it into remote mode against the server content location and sets its ACS transfer
 * preferences from the mode and the request scheme. Afterwards, postProcess wraps each checkout or
 * export package item in a Content object and registers it with the shared HttpTransportManager.
 * It then hands the collected outgoing ids to that manager as a client download event for the
 * form. Content names and MIME types are looked up in the current docbase, with the session
 * released after each lookup.
 */
package com.seldevia.web.contentxfer.http;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.operations.IDfCheckoutOperation;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.IDfOperationInternal;
import com.seldevia.operations.contentpackage.IDfCheckoutPackageItem;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.operations.contentpackage.IDfContentPackageItem;
import com.seldevia.operations.contentpackage.IDfExportPackageItem;
import com.seldevia.operations.contentpackage.IDfOutboundPackageItem;
import com.seldevia.operations.contentpackage.impl.IDfOutboundPackageItemInternal;
import com.seldevia.web.common.AcsService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.ContentTransportSupport;
import com.seldevia.web.contentxfer.Trace;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.docbase.FormatService;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.Serializable;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public class HttpContentTransport extends ContentTransportSupport
{
	/**
	 * Download entry for an export item that keeps the object id and format, so that name and MIME
	 * type can be resolved from the repository; it defaults to the DOWNLOAD method when no mode is
	 * set.
	 */
	protected static class ExportContent extends HttpTransportManager.Content
		implements Serializable
	{

		/**
		 * Returns the name given at construction, and only when that is null computes one from the
		 * object and format and stores it through setName, so later calls reuse it; a DfException
		 * becomes an unchecked WrapperRuntimeException because the signature cannot declare it.
		 */
		public String getName()
		{
			try
			{
				if(super.getName() == null)
					setName(HttpContentTransport.getContentName(getObjectId(), getFormat()));
				return super.getName();
			}
			catch(DfException dfexception)
			{
				throw new WrapperRuntimeException(dfexception);
			}
		}

		/**
		 * Queries the repository on every call; a null result (object not found) or an empty one
		 * (object without a format) falls back to the base class MIME type.
		 */
		public String getMimeType()
		{
			try
			{
				String mimeType = HttpContentTransport.getContentMimeType(getObjectId(), getFormat());
				if(mimeType != null && mimeType.length() > 0)
					return mimeType;
				else
					return super.getMimeType();
			}
			catch(DfException dfexception)
			{
				throw new WrapperRuntimeException(dfexception);
			}
		}

		protected String getObjectId()
		{
			return objectId;
		}

		protected void setObjectId(String objectId)
		{
			this.objectId = objectId;
		}

		protected String getFormat()
		{
			return format;
		}

		protected void setFormat(String format)
		{
			this.format = format;
		}

		private String objectId;
		private String format;

		/**
		 * The base class receives the item's ideal file name or object id, its parentFolder
		 * property (null when the item lacks it) and the download method for the mode, which is
		 * DOWNLOAD when mode is -1.
		 */
		public ExportContent(IDfExportPackageItem idfexportpackageitem, int mode)
			throws DfException
		{
			super(com.seldevia.web.contentxfer.http.HttpContentTransport.getContentName(idfexportpackageitem), com.seldevia.web.contentxfer.http.HttpContentTransport.getPropertyAsString(idfexportpackageitem, "parentFolder"), com.seldevia.web.contentxfer.http.HttpContentTransport.getDownloadMethod(mode, HttpTransportManager.DOWNLOAD));
			setContent(idfexportpackageitem.getFile());
			setObjectId(idfexportpackageitem.getObjectId().toString());
			setFormat(idfexportpackageitem.getFormat());
		}
	}

	/**
	 * Checkout counterpart of ExportContent; it defaults to the VIEW method when no mode is set
	 * and takes its MIME type only from the base class.
	 */
	protected static class CheckoutContent extends HttpTransportManager.Content
	{

		public String getName()
		{
			try
			{
				if(super.getName() == null)
					setName(HttpContentTransport.getContentName(getObjectId(), getFormat()));
				return super.getName();
			}
			catch(DfException dfexception)
			{
				throw new WrapperRuntimeException(dfexception);
			}
		}

		public String getMimeType()
		{
			return super.getMimeType();
		}

		protected String getObjectId()
		{
			return objectId;
		}

		protected void setObjectId(String objectId)
		{
			this.objectId = objectId;
		}

		protected String getFormat()
		{
			return format;
		}

		protected void setFormat(String format)
		{
			this.format = format;
		}

		private String objectId;
		private String format;

		public CheckoutContent(IDfCheckoutPackageItem idfcheckoutpackageitem, int mode)
			throws DfException
		{
			// With mode -1 getDownloadMethod falls back to VIEW here, while CHECKOUT and EDIT
			// still yield DOWNLOAD.
			super(com.seldevia.web.contentxfer.http.HttpContentTransport.getContentName(idfcheckoutpackageitem), com.seldevia.web.contentxfer.http.HttpContentTransport.getPropertyAsString(idfcheckoutpackageitem, "parentFolder"), com.seldevia.web.contentxfer.http.HttpContentTransport.getDownloadMethod(mode, HttpTransportManager.VIEW));
			setContent(idfcheckoutpackageitem.getFile());
			setObjectId(idfcheckoutpackageitem.getObjectId().toString());
			setFormat(idfcheckoutpackageitem.getFormat());
		}
	}


	/**
	 * Captures the request's context path and scheme once, so later calls use the request current
	 * at construction; a null form is rejected at once, and the mode is stored without the range
	 * check setMode applies.
	 */
	public HttpContentTransport(Form form, int mode)
	{
		if(form == null)
			throw new NullPointerException("Using form cannot be null");
		m_usingForm = form;
		m_contextPath = ((HttpServletRequest)form.getPageContext().getRequest()).getContextPath();
		m_mode = mode;
		m_transportManager = HttpTransportManager.getManager();
		m_contentLocation = ContentTransferConfig.getConfig().getServerContentLocation().getAbsolutePath();
		m_formScheme = form.getPageContext().getRequest().getScheme();
	}

	public HttpContentTransport(Form form)
	{
		this(form, -1);
	}

	/**
	 * Must run before the operation executes; the package hook comes first, then the operation is
	 * configured.
	 */
	public void preProcess()
		throws ContentTransferException
	{
		preProcessPackage();
		preProcessOperation();
	}

	protected void preProcessOperation()
		throws ContentTransferException
	{
		// When the context has no operation, nothing is configured.
		com.seldevia.operations.IDfOperation idfoperation = getContext().getOperation().getDfOperation();
		if(idfoperation != null)
		{
			setAcsTransferPreferences(idfoperation);
			idfoperation.disableRegistryUpdates(true);
			// Remote mode and the remote directory exist only on IDfOperationInternal, so other
			// operations get just the ACS preferences and disabled registry updates.
			if(idfoperation instanceof IDfOperationInternal)
			{
				IDfOperationInternal idfoperationinternal = (IDfOperationInternal)idfoperation;
				idfoperationinternal.enableRemoteMode(true);
				idfoperationinternal.setRemoteDirectory(m_contentLocation);
			}
		}
	}

	/**
	 * Empty hook for subclasses, run before the operation is configured.
	 */
	protected void preProcessPackage()
		throws ContentTransferException
	{
	}

	/**
	 * Runs after the operation executes: the operation hook first, then the package is turned into
	 * downloads; any DfException is rethrown as a ContentTransferException.
	 */
	public void postProcess()
		throws ContentTransferException
	{
		try
		{
			postProcessOperation();
			postProcessPackage();
		}
		catch(DfException dfexception)
		{
			throw new ContentTransferException(dfexception);
		}
	}

	/**
	 * Empty hook for subclasses, run before the package is processed.
	 */
	protected void postProcessOperation()
		throws ContentTransferException, DfException
	{
	}

	protected void postProcessPackage()
		throws DfException, ContentTransferException
	{
		IDfContentPackage idfcontentpackage = getPackage();
		if(idfcontentpackage != null)
		{
			ArrayList arraylist = new ArrayList();
			HttpTransportManager httptransportmanager = getTransportManager();
			// Items that are neither checkout nor export items yield null and are left out of the
			// id list.
			for(IDfEnumeration idfenumeration = idfcontentpackage.getItems(); idfenumeration.hasMoreElements();)
			{
				IDfContentPackageItem idfcontentpackageitem = (IDfContentPackageItem)idfenumeration.nextElement();
				String outgoingId = postProcessItem(idfcontentpackageitem);
				if(outgoingId != null)
					arraylist.add(outgoingId);
			}

			// Called even with an empty list whenever a package exists; with no package nothing is
			// registered and no event is set.
			httptransportmanager.setClientDownloadEvent(arraylist, getForm(), getContextPath());
		}
	}

	/**
	 * Checkout is tested before export, so an item implementing both is sent as CheckoutContent;
	 * returns the id from addOutgoing, or null for any other item type.
	 */
	protected String postProcessItem(IDfContentPackageItem idfcontentpackageitem)
		throws DfException, ContentTransferException
	{
		HttpTransportManager httptransportmanager = getTransportManager();
		if(idfcontentpackageitem instanceof IDfCheckoutPackageItem)
		{
			IDfCheckoutPackageItem idfcheckoutpackageitem = (IDfCheckoutPackageItem)idfcontentpackageitem;
			return httptransportmanager.addOutgoing(new CheckoutContent(idfcheckoutpackageitem, getMode()));
		}
		if(idfcontentpackageitem instanceof IDfExportPackageItem)
		{
			IDfExportPackageItem idfexportpackageitem = (IDfExportPackageItem)idfcontentpackageitem;
			return httptransportmanager.addOutgoing(new ExportContent(idfexportpackageitem, getMode()));
		} else
		{
			return null;
		}
	}

	protected Form getForm()
	{
		return m_usingForm;
	}

	protected int getMode()
	{
		return m_mode;
	}

	/**
	 * Accepts -1 (no mode) and 1 to 4; for example 0 or 5 throws IllegalArgumentException and
	 * leaves the current mode unchanged.
	 */
	public void setMode(int mode)
	{
		if(mode > 4 || mode < 1 && mode != -1)
		{
			throw new IllegalArgumentException("Unknown mode value: " + mode);
		} else
		{
			m_mode = mode;
			return;
		}
	}

	protected HttpTransportManager getTransportManager()
	{
		return m_transportManager;
	}

	protected String getContextPath()
	{
		return m_contextPath;
	}



	/**
	 * Only export and checkout operations carry ACS preferences; for other operations, or when the
	 * operation returns null preferences, nothing changes.
	 */
	private void setAcsTransferPreferences(com.seldevia.operations.IDfOperation idfoperation)
	{
		com.seldevia.fc.client.acs.IDfAcsTransferPreferences idfacstransferpreferences = null;
		boolean isExport = idfoperation instanceof IDfExportOperation;
		boolean isCheckout = idfoperation instanceof IDfCheckoutOperation;
		if(isExport)
			idfacstransferpreferences = ((IDfExportOperation)idfoperation).getAcsTransferPreferences();
		else
		if(isCheckout)
			idfacstransferpreferences = ((IDfCheckoutOperation)idfoperation).getAcsTransferPreferences();
		if(idfacstransferpreferences != null)
		{
			IConfigLookup iconfiglookup = ConfigService.getConfigLookup();
			// The acs key wins, and the accelerated-read key is read only when the first is not
			// set.
			Boolean maintainVirtualLinks = iconfiglookup.lookupBoolean("application.contentxfer.acs.maintainvirtuallinks", Context.getApplicationContext());
			if(maintainVirtualLinks == null)
				maintainVirtualLinks = iconfiglookup.lookupBoolean("application.contentxfer.accelerated-read.maintainvirtuallinks", Context.getApplicationContext());
			// In VIEW mode (3) ACS transfer is turned off unless maintainvirtuallinks is
			// explicitly false, since an unset value counts as true; for example VIEW with neither
			// key set disables ACS, while EDIT always takes the other branch.
			if(getMode() == 3 && (maintainVirtualLinks == null || maintainVirtualLinks.booleanValue()))
			{
				idfacstransferpreferences.preferAcsTransfer(false);
			} else
			{
				// Other cases keep ACS on but clear the client network location and restrict
				// protocols to fit the scheme the form was served with.
				idfacstransferpreferences.setClientNetworkLocationId(null);
				try
				{
					com.seldevia.fc.common.IDfList idflist = new DfList();
					// Compared case-insensitively: an https page allows only https, while any
					// other scheme, including null, allows http and https.
					if(m_formScheme != null && m_formScheme.toLowerCase().equals("https".toLowerCase()))
						idflist.append("https");
					else
					{
						idflist.append("http");
						idflist.append("https");
					}
					idfacstransferpreferences.setProtocols(idflist);
				}
				catch(DfException dfexception)
				{
					throw new WrapperRuntimeException(dfexception);
				}
			}
			// The changed preferences are written back to the operation, and with ACS tracing on
			// the result is logged with the session user name.
			if(isExport)
			{
				((IDfExportOperation)idfoperation).setAcsTransferPreferences(idfacstransferpreferences);
				if(Trace.ACS)
					Trace.println("[" + SessionManagerHttpBinding.getUsername() + "] ACS Transfer Preferences for Http Operation = " + AcsService.getInstance().dumpAcsPreferences(((IDfExportOperation)idfoperation).getAcsTransferPreferences()));
			} else
			if(isCheckout)
			{
				((IDfCheckoutOperation)idfoperation).setAcsTransferPreferences(idfacstransferpreferences);
				if(Trace.ACS)
					Trace.println("[" + SessionManagerHttpBinding.getUsername() + "] ACS Transfer Preferences for Http Operation = " + AcsService.getInstance().dumpAcsPreferences(((IDfCheckoutOperation)idfoperation).getAcsTransferPreferences()));
			}
		}
	}

	private static String getPropertyAsString(IDfContentPackageItem idfcontentpackageitem, String propertyName)
	{
		com.seldevia.operations.contentpackage.IDfDataValue idfdatavalue = idfcontentpackageitem.getProperty(propertyName);
		return idfdatavalue == null ? null : idfdatavalue.asString();
	}

	/**
	 * Uses the ideal file name, falling back to the object id when that is null or empty; the cast
	 * requires the item to also implement IDfOutboundPackageItemInternal, otherwise a
	 * ClassCastException is thrown.
	 */
	private static String getContentName(IDfOutboundPackageItem idfoutboundpackageitem)
	{
		String fileName = ((IDfOutboundPackageItemInternal)idfoutboundpackageitem).getIdealFileName();
		if(fileName == null || fileName.length() == 0)
			fileName = idfoutboundpackageitem.getObjectId().toString();
		return fileName;
	}

	/**
	 * Builds a name from the object name plus an extension, or from the object id when the name is
	 * empty, and returns null when the object is not found; the session, once obtained, is
	 * released in finally even if a lookup throws.
	 */
	private static String getContentName(String objectId, String format)
		throws DfException
	{
		com.seldevia.fc.client.IDfSessionManager idfsessionmanager = SessionManagerHttpBinding.getSessionManager();
		com.seldevia.fc.client.IDfSession idfsession = null;
		String contentName = null;
		try
		{
			idfsession = idfsessionmanager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			IDfSysObject idfsysobject = (IDfSysObject)ObjectCacheUtil.getObject(idfsession, objectId);
			if(idfsysobject != null)
			{
				String objectName = idfsysobject.getObjectName();
				if(objectName != null && objectName.length() > 0)
				{
					String formatName;
					// A known format passed in wins; otherwise the object's own format is used,
					// and with neither no extension is added.
					if(FormatService.getInstance().formatExists(format))
						formatName = format;
					else
					{
						com.seldevia.fc.client.IDfFormat idfformat = idfsysobject.getFormat();
						formatName = idfformat == null ? null : idfformat.getName();
					}
					if(formatName != null)
					{
						String extensions[] = FormatService.getInstance().getFileExtensionsByFormat(formatName);
						if(extensions != null && extensions.length > 0)
						{
							// append the format's first extension unless the name already ends with a known one
							boolean hasExtension = false;
							int dotIndex;
							// Only the text right after the last dot is compared, over the
							// extension's length: with extension pdf, report.pdf is kept, report
							// becomes report.pdf, and report.pdfx also counts as already having
							// it.
							if((dotIndex = objectName.lastIndexOf(46)) > -1)
							{
								searchExtensions:
								for(int index = 0; index < extensions.length; index++)
									if(objectName.regionMatches(dotIndex + 1, extensions[index], 0, extensions[index].length()))
									{
										hasExtension = true;
										break searchExtensions;
									}

							}
							if(!hasExtension)
								objectName = objectName + '.' + extensions[0];
						}
					}
				} else
				{
					objectName = idfsysobject.getObjectId().toString();
				}
				contentName = objectName;
			} else
			{
				contentName = null;
			}
		}
		finally
		{
			if(idfsession != null)
				idfsessionmanager.release(idfsession);
		}
		return contentName;
	}

	/**
	 * Prefers the MIME type of the passed format when it is known; otherwise uses the object's
	 * format, giving an empty string when the object has none and null when the object is not
	 * found.
	 */
	private static String getContentMimeType(String objectId, String format)
		throws DfException
	{
		com.seldevia.fc.client.IDfSessionManager idfsessionmanager = SessionManagerHttpBinding.getSessionManager();
		com.seldevia.fc.client.IDfSession idfsession = null;
		try
		{
			idfsession = idfsessionmanager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			if(FormatService.getInstance().formatExists(format))
				return idfsession.getFormat(format).getMIMEType();
			IDfSysObject idfsysobject = (IDfSysObject)ObjectCacheUtil.getObject(idfsession, objectId);
			if(idfsysobject != null)
			{
				com.seldevia.fc.client.IDfFormat idfformat = idfsysobject.getFormat();
				return idfformat == null ? "" : idfformat.getMIMEType();
			}
		}
		finally
		{
			if(idfsession != null)
				idfsessionmanager.release(idfsession);
		}
		return null;
	}

	/**
	 * Maps the mode to a download method: EDIT, CHECKOUT and EXPORT give DOWNLOAD, VIEW gives
	 * VIEW, and -1 or any other value gives the caller's default.
	 */
	private static int getDownloadMethod(int mode, int defaultMethod)
	{
		switch(mode)
		{
		default:
			return defaultMethod;

		case EDIT:
			return HttpTransportManager.DOWNLOAD;

		case VIEW:
			return HttpTransportManager.VIEW;

		case CHECKOUT:
		case EXPORT:
			return HttpTransportManager.DOWNLOAD;
		}
	}

	/**
	 * Absolute path of the configured server content location, used as the operation's remote
	 * directory.
	 */
	private final String m_contentLocation;

	/**
	 * Shared manager obtained once at construction; postProcessItem registers outgoing content
	 * with it.
	 */
	private final HttpTransportManager m_transportManager;
	private final Form m_usingForm;
	private final String m_formScheme;
	/**
	 * Only mutable field; setMode may change it, and preProcess and postProcess read whatever
	 * value it holds then.
	 */
	private int m_mode;
	private final String m_contextPath;
	private static final String MAINTAIN_VIRTUAL_LINKS = "application.contentxfer.acs.maintainvirtuallinks";
	private static final String D6_MAINTAIN_VIRTUAL_LINKS = "application.contentxfer.accelerated-read.maintainvirtuallinks";
	private static final String HTTP = "http";
	private static final String HTTPS = "https";
	/**
	 * Mode meaning none was chosen, so each content type uses its own default download method.
	 */
	private static final int DEFAULT = -1;
	public static final int CHECKOUT = 1;
	public static final int EDIT = 2;
	public static final int VIEW = 3;
	public static final int EXPORT = 4;

}
