/*
 * Builds a print dialog for the objects passed as objectId arguments and keeps only those whose
 * format MIME type is listed in the printablemimetypes config element. The steps in onInit run in
 * a fixed order: the allowed types are loaded first, because determinePrintableImages tests
 * against them, and the hidden field, header labels and datagrid query all read the resulting
 * m_printableItems list. The datagrid query is fixed in onInit, its session is attached at each
 * render, and it reloads on refresh data. When nothing is printable, a non-fatal error is set, but
 * the dialog still builds with empty values.
 */
package com.seldevia.webcomponent.library.imaging;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.DocbaseQueryUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PrintDocuments extends Component
{
	/**
	 * Null when no objectId argument was passed; the loop in determinePrintableImages and the
	 * selected count in initMessages both treat that as zero objects.
	 */
	private String[] m_objectIds = null;
	/**
	 * Filled once during onInit, in the same order as m_objectIds, with only the objects whose
	 * format passed isPrintableFormat.
	 */
	private List<PrintableImageProperties> m_printableItems = new ArrayList<PrintableImageProperties>();
	private List<String> m_printableTypes = new ArrayList<String>();
	/**
	 * Stays true when the inline argument is absent; any present value other than "true"
	 * (case-insensitive) makes it false.
	 */
	private boolean m_bInline = true;

	private static final String PRINT_ITEMS = "printablemimetypes";


	public void onInit(ArgumentList args)
	{
		super.onInit(args);

		m_objectIds = args.getValues("objectId");

		String sInline = args.get("inline");
		if(sInline!=null)
			m_bInline = "true".equalsIgnoreCase(sInline);

		// Order matters: printable types must be loaded before objects are filtered, and filtering
		// must finish before controls and messages read the printable list.
		loadPrintableFormats();
		determinePrintableImages();
		initControls();
		initMessages();

		String[] sIds = getPrintableObjectIds();
		// The in clause holds only the printable ids, so the grid lists the filtered documents
		// rather than every selected object.
		String sPredicate = DocbaseQueryUtil.getObjectIdsInClause(Arrays.asList(sIds), 0, sIds.length);
		String sQuery = "select r_object_id, object_name, a_content_type from dm_document where " + sPredicate;

		Datagrid docs = (Datagrid) getControl("IvfDocuments", Datagrid.class);
		docs.getDataProvider().setQuery(sQuery);
	}

	public void onRender()
	{
		super.onRender();

		Datagrid docs = (Datagrid) getControl("IvfDocuments", Datagrid.class);
		// The query was set in onInit; the session is attached here, just before each render.
		docs.getDataProvider().setDfSession(getDfSession());
	}

	public void onRefreshData()
	{
		super.onRefreshData();

		Datagrid docs = (Datagrid) getControl("IvfDocuments", Datagrid.class);
		docs.getDataProvider().refresh();
	}


	private String[] getPrintableObjectIds()
	{
		// An empty list only records a non-fatal error and still returns an empty array, so
		// callers carry on with no ids.
		if(m_printableItems.size() == 0)
			WebComponentErrorService.getService().setNonFatalError(this, "MSG_NO_PRINTABLE_SELECTED_ERROR", null);

		String[] sIds = new String[m_printableItems.size()];
		for(int i=0; i<m_printableItems.size(); i++)
		{
			sIds[i] = m_printableItems.get(i).getObjectId();
		}

		return sIds;
	}

	private void initControls()
	{
		Hidden sIdsCtl = (Hidden) getControl("printableObjectIds", Hidden.class);

		// Ids are joined with "~", so ids a, b and c become "a~b~c", and an empty list gives "".
		String sIds = join(getPrintableObjectIds(), "~");
		sIdsCtl.setValue(sIds);

		// Inside this branch setVisible always receives false; in non-inline mode the button keeps
		// its configured visibility.
		if(m_bInline)
		{
			Button dialogClose = (Button) getControl("closeDialog_btn", Button.class);
			dialogClose.setVisible(!m_bInline);
		}
	}

	private void initMessages()
	{
		int nPrintable = m_printableItems.size();
		int nSelected = 0;
		if(m_objectIds!=null)
			nSelected = m_objectIds.length;

		Label header = (Label) getControl("PrintContentHeader", Label.class);
		String sHeader = String.format(getString("MSG_DOC_PRINTING_HEADER"),Integer.toString(nPrintable));
		String sSubHeader = "";
		// Example: 5 selected and 3 printable gives the header formatted with "3", followed by "(
		// ... )" holding the not-printable message formatted with "2".
		if( (nSelected-nPrintable)>0 )
		{
			sSubHeader = String.format(getString("MSG_DOC_NOT_PRINTABLE"), Integer.toString(nSelected-nPrintable));
			sHeader = String.format("%s ( %s )", sHeader, sSubHeader);
		}

		// The labels may be absent from the page, so each is set only when found.
		if(header != null)
			header.setLabel(sHeader);

		Label progressHeader = (Label) getControl("PrintProgressHeader", Label.class);
		sHeader = String.format(getString("MSG_DOC_PRINTING_PROGRESS_HEADER"), Integer.toString(nPrintable));
		if(progressHeader != null)
			progressHeader.setLabel(sHeader);
	}


	private void loadPrintableFormats()
	{
		// Each child of the printablemimetypes element supplies one MIME type through its value.
		IConfigElement hdr = lookupElement(PRINT_ITEMS);
		for(Iterator i=hdr.getChildElements();i.hasNext();)
		{
			IConfigElement el = (IConfigElement)i.next();
			m_printableTypes.add(el.getValue());
		}
	}

	private void determinePrintableImages()
	{
		IDfSession dfSession = null;
		try
		{
			dfSession = getDfSession();
			// The null check sits in the loop condition, so a missing objectId argument skips the
			// loop entirely.
			for(int i=0; m_objectIds != null && i < m_objectIds.length; i++)
			{
				IDfSysObject dmObj = (IDfSysObject) dfSession.getObject(new DfId(m_objectIds[i]));
				String sMimeType = dmObj.getFormat().getMIMEType();

				if(isPrintableFormat(sMimeType))
				{
					m_printableItems.add(new PrintableImageProperties(dmObj.getObjectName(), m_objectIds[i]));
				}
			}
		}
		catch(DfException ex)
		{
			// Any repository error is rethrown unchecked with only its message, so onInit fails.
			throw new WrapperRuntimeException(ex.getMessage());
		}
	}

	private boolean isPrintableFormat(String sMimeType)
	{
		// Runs for every object tested, so an empty type list records the error once per selected
		// object.
		if(m_printableTypes.size() == 0)
			WebComponentErrorService.getService().setNonFatalError(this, "MSG_NO_VALID_PRINTABLE_FORMATS_ERROR", null);


		for(int i=0; i<m_printableTypes.size(); i++)
		{
			String sTest = m_printableTypes.get(i);
			// Matching is whole-string and case-insensitive, so "IMAGE/TIFF" matches a configured
			// "image/tiff".
			if(sMimeType.equalsIgnoreCase(sTest))
				return true;
		}

		return false;
	}

	public static String join(String[] saToken, String sDelim)
	{
		// The delimiter is added only between tokens, never after the last one.
		StringBuffer sbJoin = new StringBuffer();
		for (int i = 0; i < saToken.length; i++)
		{
			sbJoin.append(saToken[i]);
			if (i < (saToken.length - 1))
				sbJoin.append(sDelim);
		}

		return sbJoin.toString();
	}


	/**
	 * Pairs an object's name with its id; both are fixed at construction.
	 */
	private class PrintableImageProperties
	{
		public String getObjectName()
		{
			return m_objectName;
		}
		public String getObjectId()
		{
			return m_objectId;
		}

		public PrintableImageProperties(String objectName, String objectId)
		{
			m_objectName = objectName;
			m_objectId = objectId;
		}

		private String m_objectName = null;
		private String m_objectId = null;
	}
}
