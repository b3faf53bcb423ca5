/*
 * Presents the attachments of a workflow as a forward-only JDBC ResultSet whose current row is a
 * map from column name to value, for either a workflow being started or a workflow inbox task. A
 * constructor sets the session, locale and column list, then creates one of two inner row sources,
 * and the outer next, close and getObject(int) delegate to it. For each attachment, the row source
 * queries the object's attributes by id, converts each value by its attribute data type and lets
 * registered custom-attribute handlers add their values. The column list and the two offset fields
 * are shared with the inner classes, and each row source rewrites them once, in its constructor,
 * by prepending the custom name. The metadata, findColumn and getObject therefore all see the same
 * layout. Callers must call next before reading, and they read values through getObject(int),
 * because almost every other ResultSet member throws.
 */
package com.seldevia.webcomponent.library.workflow.attachment;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.databound.DFCQueryDataHandler;
import com.seldevia.web.form.control.databound.ICustomAttributeDataHandler;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Provides a virtual JDBC ResultSet implementation for a workflow attachment query.
 * Column names are fixed, but to allow future column name changes like "document_name"
 * to "object_name", use the static string array names in this class.
 * @see ResultSet
 */
public class WorkflowAttachmentResultSet implements ResultSet, Serializable
{
	/**
	 * Column layout shared by the metadata, findColumn and getObject. It starts as the fixed names
	 * plus any caller names, and the row source then replaces it with a copy that has the custom
	 * name in front, so after construction index 0 is topic_status.
	 */
	protected String[] m_columnNames;
	/**
	 * Index of the first workflow column, isFolder. It is 0 here and becomes 1 once
	 * appendCustomAttrs shifts it past the one custom name.
	 */
	private int WF_ATTR_START = 0;
	/**
	 * Index of the first column read from the attached object. It starts at 2 to skip isFolder and
	 * wf_attachment_id, and appendCustomAttrs adds WF_ATTR_START to it, so with one custom name it
	 * becomes 3, which is a_content_type.
	 */
	private int TOBJ_ATTR_START = 2;
	/**
	 * There are 19 names. The first two are filled from the attachment itself, and every name from
	 * index 2 on is looked up on the attached object by readObjectAttrs and also requested in each
	 * per-row query.
	 */
	private static final String[] s_columnNames =
	new String[]{"isFolder", "wf_attachment_id", "a_content_type", "r_content_size",
			"object_name", "owner_name",  "r_is_virtual_doc", "r_link_cnt",
	        "r_lock_owner", "r_modify_date", "r_object_id", "r_object_type",
	        "r_version_label", "i_is_reference","r_assembled_from_id",
	        "r_has_frzn_assembly", "a_compound_architecture", "i_is_replica", "r_policy_id"};
	
	//add more custom attributes to s_columnNamesCustom instead of s_columnNames
	private static final String[] s_columnNamesCustom = new String[]{"topic_status"};
	
	/**
	 * Bundle name that getNlsResourceClass uses to build the message bundle on first use.
	 */
	private static final String s_bundleName = "com.seldevia.webcomponent.library.workflow.attachment.AttachmentResultSetNlsProp";
	/**
	 * Null until getNlsResourceClass is first called, then reused.
	 */
	private NlsResourceClass m_nlsclass;
	/**
	 * Locale read from LocaleService once, when the result set is built, not per row.
	 */
	private Locale m_locale;

	/**
	 * Row source chosen by the constructor. Both constructors either set it or throw, so next,
	 * close and getObject(int) never see it unset on a built object.
	 */
	private AttachmentResultSetImpl m_resultSetImpl = null;
	/**
	 * Session passed to the constructor and kept for the object's life; custom-attribute handlers
	 * get their session from the row object instead.
	 */
	private IDfSession m_dfsession;

	/**
	 * Builds a result set over the attachments recorded in a workflow that is being started; a
	 * null state, or a DfException while reading its attachment count, ends in a
	 * WrapperRuntimeException.
	 */
	public WorkflowAttachmentResultSet(IDfSession dfsession, StartWorkflowState startWorkflowState, String[] columnsNames)
	{
		// init runs before the null check, so the column list exists when the inner row source
		// reads and rewrites it in its own constructor.
		init(dfsession, columnsNames);
		if (startWorkflowState == null)
			throw new WrapperRuntimeException(new NullPointerException());
		try
		{
		   // The row source is an inner class because it reads and rewrites this object's column
		   // list and offsets; its constructor prepends the custom column and reads the attachment
		   // count once.
		   m_resultSetImpl = this.new StartWFAttachmentRSImpl(startWorkflowState);
		}
		catch (DfException e)
		{
			// The checked DfException is rethrown unchecked, so callers never see a DfException
			// from the constructor.
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * Builds a result set over the attachments of an inbox task; a null task or a task of another
	 * type ends in a WrapperRuntimeException.
	 */
	public WorkflowAttachmentResultSet(IDfSession dfsession, ITask task, String[] columnsNames)
	{
		init(dfsession, columnsNames);
		if (task == null)
			throw new WrapperRuntimeException(new NullPointerException());
		try
		{
			// getType may throw DfException, which the catch below wraps; the type-mismatch
			// exception thrown just after is unchecked and passes through that catch unchanged.
			int taskType = task.getType();
		    // only workflow tasks (type 4) are supported
		    if (taskType != 4)
			     throw new WrapperRuntimeException("Not supported for task type: " + taskType);
		   // The cast relies on the type check above; the row source asks the task for its
		   // attachment list once, in its constructor.
		   m_resultSetImpl = this.new WorkflowAttachmentResultSetImpl((IWorkflowTask)task);
		}
		catch (DfException e)
		{
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * Sets what both constructors need before a row source exists: the session, the locale and the
	 * initial column list.
	 */
	private void init(IDfSession dfsession, String[] columnsNames)
	{
		m_dfsession = dfsession;
		m_locale = LocaleService.getLocale();
		// A null or empty extra array keeps the fixed names array itself; otherwise the caller's
		// names are joined to the fixed ones and land in the object range, so readObjectAttrs asks
		// the attached object for each of them and the query requests them.
		if (columnsNames == null || columnsNames.length == 0)
			m_columnNames = s_columnNames;
		else
			m_columnNames = (String[])Util.concatarray(s_columnNames, columnsNames);
	}

	/**
	 * Moves to the next row of the ResultSet and reads its columns
	 * into an internal row object.
	 */
	public boolean next()
	{
		// Rows whose object cannot be found are skipped by the row source, so fewer rows can come
		// back than there are attachments.
		return m_resultSetImpl.next();
	}

	public void close()
	{
		// For a workflow being started, the counters go back to -1, so a later next returns false;
		// for a task, the attachment list is dropped.
		m_resultSetImpl.close();
	}

	public java.lang.Object getObject(int columnIndex)
	{
		// columnIndex is 1-based as in JDBC. The value is looked up by name in the current row
		// map, so it is null before the first next and for any column the row source did not fill.
		// An index outside 1 to the column count throws ArrayIndexOutOfBoundsException.
		return m_resultSetImpl.getObject(columnIndex);
	}

	public ResultSetMetaData getMetaData()
	{
		// A fresh metadata object is returned on each call; it reads m_columnNames live, so it
		// includes the custom column prepended at construction.
		return this.new StringArrayResultSetMetaData();
	}

	/**
	 * Creates the bundle for s_bundleName on the first call and returns the same instance
	 * afterwards.
	 */
	protected NlsResourceClass getNlsResourceClass()
	{
		if (m_nlsclass == null)
			m_nlsclass = new NlsResourceBundle(s_bundleName);
		return m_nlsclass;
	}

	/**
	 * Metadata over m_columnNames alone: column count and names are answered, and every other
	 * member throws a WrapperRuntimeException around NotImplementedError.
	 */
	private class StringArrayResultSetMetaData implements ResultSetMetaData
	{
		public StringArrayResultSetMetaData()
		{
		}

		public int getColumnCount()
		{
			// The count includes the custom column; with no extra names it is 20, one custom plus
			// 19 fixed.
			return m_columnNames.length;
		}

		public String getColumnName(int column)
		{
			String value = null;
			// Column 1 maps to array index 0, which after construction is topic_status; a column
			// of 0 or past the end gives null rather than an exception.
			if (column>0 && column<=m_columnNames.length)
				value = m_columnNames[column-1];
			return value;
		}

		public String getCatalogName(int column)
		{
			//implement me
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		/**
		 * The value class depends on the attribute data type read in readObjectAttrs (String,
		 * java.util.Date or Boolean, plus IDfId for wf_attachment_id), but none is reported here.
		 */
		public String getColumnClassName(int column)
		{
			//implement me
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int getColumnDisplaySize(int column)
		{
			//implement me
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		/**
		 * No separate label is kept; getColumnName is the only per-column text this metadata
		 * answers.
		 */
		public String getColumnLabel(int column)
		{
			//implement me
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		/**
		 * No SQL type is reported, even though values of different Java classes share the row map.
		 */
		public int getColumnType(int column)
		{
			//implement me
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getColumnTypeName(int column)
		{
			//implement me
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int getPrecision(int column)
		{
			//implement me
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int getScale(int column)
		{
			//implement me
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getSchemaName(int column)
		{
			//implement me
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getTableName(int column)
		{
			//implement me
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isAutoIncrement(int column)
		{
			//implement me
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isCaseSensitive(int column)
		{
			//implement me
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isCurrency(int column)
		{
			//implement me
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isDefinitelyWritable(int column)
		{
			//implement me
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int isNullable(int column)
		{
			//implement me
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isReadOnly(int column)
		{
			//implement me
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isSearchable(int column)
		{
			//implement me
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isSigned(int column)
		{
			//implement me
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isWritable(int column)
		{
			//implement me
			throw new WrapperRuntimeException(new NotImplementedError());
		}

	  /**
	   * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
	   */
	  public <T> T unwrap(Class<T> iface)
	  {
	    // Succeeds only for interfaces this metadata object implements, such as ResultSetMetaData;
	    // any other interface throws UnsupportedOperationException.
	    if (iface.isInstance(this))
	      return iface.cast(this);
	    throw new UnsupportedOperationException();
	  }

	  public boolean isWrapperFor(Class<?> iface)
	  {
	    // True exactly when unwrap above would return instead of throwing.
	    return iface.isInstance(this);
	  }
	};


	// Holds the current row as a map from column name to value.
	private abstract class AttachmentResultSetImpl
	{
		/**
		 * Current row keyed by column name. Each readRow clears and refills it, so values from the
		 * previous row never carry into the next one.
		 */
		HashMap m_rowMap;

		/**
		 * Runs before the subclass prepends the custom column, so the map is sized from the fixed
		 * and extra names only.
		 */
		AttachmentResultSetImpl()
		{
			initMap();
		}

		abstract boolean next();
		abstract void close();

		/**
		 * Turns the 1-based index into a name through m_columnNames and reads that key. For
		 * example, index 2 gives isFolder once topic_status occupies index 0.
		 */
		java.lang.Object getObject(int columnIndex)
		{
			String colName = null;
			colName = m_columnNames[columnIndex-1];
			return m_rowMap.get(colName);
		}

		void initMap()
		{
			// load factor = .75
			m_rowMap = new HashMap((int)((float)(m_columnNames.length+1) / .75f));
		}

		/* 
		 * Puts TypedObject's attributes in the row object for the columns
		 * starting at TOBJ_ATTR_START.
		 */
		void readObjectAttrs(IDfTypedObject typedObject) throws DfException
		{
			int nType;
			java.lang.Object objValue = null;
			java.lang.Object objKey = null;
			// Walks only the object range, so custom and workflow columns before TOBJ_ATTR_START
			// are left to the other fill steps; every caller-added name falls in this range.
			for (int i=TOBJ_ATTR_START; i<m_columnNames.length; i++)
			{
				// The attribute's data type decides which branch runs and so which Java class the
				// row map holds for that column.
				nType = typedObject.getAttrDataType(m_columnNames[i]);
				switch (nType)
				{
				case IDfAttr.DM_STRING:
					// returns java.lang.String
					objValue = typedObject.getString(m_columnNames[i]);
					break;
				case IDfAttr.DM_ID:
					// returns java.lang.String
					objValue = typedObject.getString(m_columnNames[i]);
					break;
				case IDfAttr.DM_TIME:
					// returns java.util.Date
					objValue = typedObject.getTime(m_columnNames[i]).getDate();
					break;
				case IDfAttr.DM_INTEGER:
					// returns java.lang.String
					objValue = Integer.toString(typedObject.getInt(m_columnNames[i]));
					break;
				case IDfAttr.DM_BOOLEAN:
					// returns java.lang.Boolean
					objValue = (typedObject.getBoolean(m_columnNames[i]) ? Boolean.TRUE : Boolean.FALSE);
					break;
				case IDfAttr.DM_DOUBLE:
					// returns java.lang.String
					objValue = Double.toString(typedObject.getDouble(m_columnNames[i]));
					break;
				default:
					// Any other data type aborts the whole row with an unchecked exception, which
					// next does not catch, since next catches only DfException.
					throw new WrapperRuntimeException("Invalid attribute type: " + nType);
				}
				objKey = m_columnNames[i];
				// Each value goes under its column name, the key that getObject(int) later looks
				// up.
				m_rowMap.put(objKey, objValue);
			} //end-for
		}
		
		//
		//This should be called before a resultset implementation gets called
		//
		void appendCustomAttrs()
		{
			// Puts the custom names in front of the current list, so indexes shift: with one
			// custom name, topic_status is 0, isFolder 1, wf_attachment_id 2 and a_content_type 3.
			m_columnNames = (String[])Util.concatarray(s_columnNamesCustom, m_columnNames);

			// With the single custom name this moves WF_ATTR_START from 0 to 1.
			WF_ATTR_START += s_columnNamesCustom.length;
			// This moves TOBJ_ATTR_START from 2 to 3. The sum equals the custom count only while
			// WF_ATTR_START had started at 0, so each row source calls this exactly once, in its
			// constructor.
			TOBJ_ATTR_START += WF_ATTR_START;	
		}

		void fillInCustomAttrInfo(IDfTypedObject typedObject)
		{
			// The handler list comes from DFCQueryDataHandler; each entry may supply values for
			// the custom columns of the row.
			List list = DFCQueryDataHandler.getSystemCustomAttrDataHandlers();
			boolean toInclude;
			ICustomAttributeDataHandler dataHanlder;

			// Custom columns get an empty string first, so a handler that is skipped leaves ""
			// rather than a missing key.
			fillInCustomInfo();

			// go thru all system custom attributes
			for (Iterator itr = list.iterator(); itr.hasNext();)
			{
				// Each handler starts out included and is dropped as soon as one of its required
				// attributes is not a key in the row map.
				toInclude = true;
				dataHanlder = (ICustomAttributeDataHandler)itr.next();

				String[] requiredAttrs; 
				requiredAttrs = dataHanlder.getRequiredAttributes();

				//check if there need to include this custom attributes in the recordset
				if(requiredAttrs != null)
				{
					for(int i = 0; i < requiredAttrs.length; i++)
					{
						if(!m_rowMap.containsKey(requiredAttrs[i]))
						{
							toInclude = false;
							break;
						}
					}
				}
				if(toInclude)
				{
					// The row map itself is handed over, wrapped together with the static fixed
					// and custom name arrays rather than the instance column list; the session
					// comes from the row object, not m_dfsession.
					dataHanlder.getData(typedObject.getSession(),
						new AttachmentCustomAttributeRecordSet(m_rowMap, s_columnNames, s_columnNamesCustom));
				}
			}
		}

		/**
		 * Sets every object column of the current row to "", the range readObjectAttrs otherwise
		 * fills.
		 */
		void fillInObjectInfo()
		{
			for (int i=TOBJ_ATTR_START; i<m_columnNames.length; i++)
				m_rowMap.put(m_columnNames[i], "");
		}

		/**
		 * After the shift, this range holds isFolder and wf_attachment_id, from WF_ATTR_START up
		 * to TOBJ_ATTR_START.
		 */
		void fillInPackageInfo()
		{
			// fill package info in m_rowMap as empty strings
			for (int i=WF_ATTR_START; i<TOBJ_ATTR_START; i++)
				m_rowMap.put(m_columnNames[i], "");
		}

		/**
		 * After appendCustomAttrs, indexes 0 up to WF_ATTR_START hold exactly the custom names.
		 */
		void fillInCustomInfo()
		{
			// fill custom info in m_rowMap as empty strings
			for (int i=0; i<WF_ATTR_START; i++)
				m_rowMap.put(m_columnNames[i], "");
		}
	}

	/**
	 * Row source for an inbox task: rows follow the task's attachment list, and each row describes
	 * the current version of the attached component.
	 */
	private class WorkflowAttachmentResultSetImpl extends AttachmentResultSetImpl
	{
		/**
		 * Attachment objects read from the task once; close sets this to null.
		 */
		private IDfList m_attachList;
		/**
		 * Position of the current attachment; -1 means before the first row.
		 */
		private int m_iAttachIndex = -1;
		/**
		 * Attribute list built once from the object columns and passed to every per-row query.
		 */
		String m_attrs;

		WorkflowAttachmentResultSetImpl(IWorkflowTask workflowTask)
			throws DfException
		{
			// builds map and init for customs
			super();
			// Runs after super() has sized the row map and before m_attrs is built, because the
			// shifted TOBJ_ATTR_START decides which names go into the query.
			appendCustomAttrs();
			// Only names from TOBJ_ATTR_START to the end are requested, so custom and workflow
			// columns are never queried; with no extra names that is 17 names, a_content_type
			// through r_policy_id.
			m_attrs = Util.buildAttrList(m_columnNames, TOBJ_ATTR_START, m_columnNames.length, new StringBuffer()).toString();
			m_attachList = workflowTask.getWorkflowAttachments();
		}

		//m_resultSetImpl.next calls this
		boolean next()
		{
			try
			{
				// A row exists while the count exceeds the next index. With 2 attachments and
				// index -1, 2 > 0 holds; at index 1, 2 > 2 fails, and false comes back without
				// touching the row map.
				boolean bMore = (m_attachList.getCount() > m_iAttachIndex+1);
				if (bMore)
				{
				   m_iAttachIndex++;
				   // The element at the new index is this row's workflow attachment object, not
				   // the document itself.
				   IDfTypedObject attachObject = (IDfTypedObject)m_attachList.get(m_iAttachIndex);
				   ArrayList idDef = new ArrayList();
				   // The attachment refers to its document through r_component_id; only that id
				   // goes into the one-element list.
				   idDef.add(attachObject.getString("r_component_id"));

				   //use current version id, a component does not always have the current version
				   IDfList retrievedDef = WorkflowUtil.queryDocumentInfoOfCurrentVersion(idDef, m_attrs);

				   // if the component cannot be found, try the next one
				   if (retrievedDef == null || retrievedDef.getCount() == 0)
				   {
					   // The recursion moves to the following attachment, and its result becomes
					   // this call's result. If every remaining component is missing, the call
					   // ends with false and the row map still holds the last row read; each
					   // missing component adds one stack frame.
					   return this.next();
				   }
				   else
				   {
					   // Only the first match is used.
					   IDfTypedObject retrievedObj = (IDfTypedObject)retrievedDef.get(0);
					   readRow(attachObject, retrievedObj);
				   }
				}
				// Whenever a row was read on this path, bMore is true.
				return bMore;
			}
			catch (DfException e)
			{
				// A DfException from the list or the query surfaces as an unchecked
				// WrapperRuntimeException to the caller of next.
				throw new WrapperRuntimeException(e);
			}
		}

		void close()
		{
			// release memory
			m_attachList = null;
		}

		//takes IDfTypedObject and puts attributes in map
		private void readRow(IDfTypedObject workflowAttachmentObj, IDfTypedObject attachedObject)
			throws DfException
		{
			// a new row so reset map and object
			m_rowMap.clear();

			// Object attributes must go in before fillInCustomAttrInfo, because its handlers are
			// chosen by which keys the map already holds.
			super.readObjectAttrs(attachedObject);
			
			//read custom attributes
			super.fillInCustomAttrInfo(attachedObject);

			//WorkflowAttachment's extra properties
			m_rowMap.put("wf_attachment_id", workflowAttachmentObj.getId("r_object_id"));
			// isFolder is decided by FolderUtil from the attached object's own id string. Like
			// wf_attachment_id, which is stored as an IDfId rather than a String, it is added
			// after the custom handlers have run.
			m_rowMap.put("isFolder", Boolean.valueOf(FolderUtil.isFolderType(attachedObject.getId("r_object_id").getId())));
		}
	}

	// attachments of a workflow that is being started
	private class StartWFAttachmentRSImpl extends AttachmentResultSetImpl
	{
		/**
		 * Source of attachment ids by position; its attachment count is read once in the
		 * constructor.
		 */
		private StartWorkflowState m_wfstate;
		/**
		 * Because the count is fixed at construction, attachments added to the state later are not
		 * returned; it becomes -1 after close.
		 */
		private int m_iAttachCount = -1;
		/**
		 * Position of the current attachment; -1 before the first row.
		 */
		private int m_iAttachIndex = -1;
		String m_attrs;

		StartWFAttachmentRSImpl(StartWorkflowState wfState)
			throws DfException
		{
			super();
			// Same order as the task row source: the map is sized in super(), then the columns
			// shift, then the attribute list is built from the shifted object range.
			appendCustomAttrs();
			StringBuffer buf = new StringBuffer();
			buf = Util.buildAttrList(m_columnNames, TOBJ_ATTR_START, m_columnNames.length, buf);
			m_attrs = buf.toString();
			m_wfstate = wfState;
			m_iAttachCount = m_wfstate.getWorkflowAttachmentCount();
		}

		//m_resultSetImpl.next calls this
		boolean next()
		{
			try
			{
				// With a count of 0, the test 0 > 0 fails at once, so a workflow without
				// attachments yields no rows; after close, -1 > 0 fails the same way.
				boolean bMore = m_iAttachCount > (m_iAttachIndex+1);
				if (bMore)
				{
					m_iAttachIndex++;
					IDfId attachId = m_wfstate.getWorkflowAttachmentId(m_iAttachIndex);
					ArrayList idDef = new ArrayList();
					idDef.add(attachId.toString());
					// The stored id is queried as it is, not redirected to a current version as in
					// the task row source.
					IDfList retrievedDef = WorkflowUtil.queryDocumentInfo(idDef, m_attrs);
					// if the attachment cannot be found, try the next one
					if (retrievedDef == null || retrievedDef.getCount() == 0)
					{
						// A missing attachment is skipped with the same recursion and end-of-rows
						// behaviour as the task row source.
						return this.next();
					}
					else
					{
						IDfTypedObject retrievedObj = (IDfTypedObject)retrievedDef.get(0);
						readRow(retrievedObj);
					}
				}
				return bMore;
			}
			catch (DfException e)
			{
				// Failures reading the state or running the query reach the caller of next as a
				// WrapperRuntimeException.
				throw new WrapperRuntimeException(e);
			}
		}

		void close()
		{
			// Resetting both fields to -1 makes every later next return false, since -1 > 0 fails.
			m_iAttachCount = -1;
			m_iAttachIndex = -1;
		}

		//takes IDfTypedObject and puts attributes in map
		private void readRow(IDfTypedObject typedObject)
			throws DfException
		{
			// a new row so reset map and object
			m_rowMap.clear();

			// This source fills only object and custom columns, so getObject returns null for
			// isFolder and wf_attachment_id on these rows.
			super.readObjectAttrs(typedObject);
			
			super.fillInCustomAttrInfo(typedObject);
		}
	}


	/**
	 * A NotImplementedError extends <code>AbstractMethodError</code> and
	 * is thrown when a method is called that has not been implemented.
	 */
	private static class NotImplementedError extends AbstractMethodError
	{
		/**
		 * Being an Error, it escapes catch blocks that handle only Exception. Most stubs below
		 * wrap it in WrapperRuntimeException, while a few throw it bare.
		 */
		public NotImplementedError()
		{
			super("Method not implemented");
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#absolute(int)
	 */
	public boolean absolute(int row)
	{
		// The cursor moves only forward through next, and every positioning member such as this
		// one throws.
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#afterLast()
	 */
	public void afterLast()
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#beforeFirst()
	 */
	public void beforeFirst()
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#cancelRowUpdates()
	 */
	public void cancelRowUpdates()
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#clearWarnings()
	 */
	public void clearWarnings()
	{
		// No warnings are collected, so there is nothing to clear, and the call throws.
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#deleteRow()
	 */
	public void deleteRow()
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#findColumn(String)
	 */
	public int findColumn(String columnName)
	{
		// Linear search over the current column list, giving a 1-based index or 0 when the name is
		// absent; for example, "isFolder" gives 2 once topic_status sits at index 0. A null name
		// throws NullPointerException from equals.
		int columnIndex = 0 ;
		for (int i = 0 ;i < m_columnNames.length ; i++) 
		{
			if (columnName.equals(m_columnNames[i])) 
			{
				columnIndex = i + 1;
				break;
			}
		}
		return columnIndex;
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#first()
	 */
	public boolean first()
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getArray(int)
	 */
	public Array getArray(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getArray(String)
	 */
	public Array getArray(String colName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getAsciiStream(int)
	 */
	public InputStream getAsciiStream(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getAsciiStream(String)
	 */
	public InputStream getAsciiStream(String columnName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getBigDecimal(int)
	 */
	public BigDecimal getBigDecimal(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getBigDecimal(String)
	 */
	public BigDecimal getBigDecimal(String columnName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getBigDecimal(int, int)
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getBigDecimal(String, int)
	 */
	public BigDecimal getBigDecimal(String columnName, int scale)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getBinaryStream(int)
	 */
	public InputStream getBinaryStream(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getBinaryStream(String)
	 */
	public InputStream getBinaryStream(String columnName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getBlob(int)
	 */
	public Blob getBlob(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getBlob(String)
	 */
	public Blob getBlob(String colName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getBoolean(int)
	 */
	public boolean getBoolean(int columnIndex)
	{
		// isFolder and boolean attributes are stored as Boolean and can be read through
		// getObject(int) with a cast, since this throws.
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getBoolean(String)
	 */
	public boolean getBoolean(String columnName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getByte(int)
	 */
	public byte getByte(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getByte(String)
	 */
	public byte getByte(String columnName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getBytes(int)
	 */
	public byte[] getBytes(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getBytes(String)
	 */
	public byte[] getBytes(String columnName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getCharacterStream(int)
	 */
	public Reader getCharacterStream(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getCharacterStream(String)     
	 */
	public Reader getCharacterStream(String columnName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getClob(int)
	 */
	public Clob getClob(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getClob(String)
	 */
	public Clob getClob(String colName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getConcurrency()
	 */
	public int getConcurrency()
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getCursorName()
	 */
	public String getCursorName()
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getDate(int)
	 */
	public Date getDate(int columnIndex)
	{
		// Time attributes live in the row as java.util.Date, not java.sql.Date, and no typed date
		// getter is served.
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getDate(int, java.util.Calendar)
	 */
	public Date getDate(int columnIndex, Calendar cal)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getDate(String)
	 */
	public Date getDate(String columnName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getDate(String, java.util.Calendar)
	 */
	public Date getDate(String columnName, Calendar cal)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getDouble(int)
	 */
	public double getDouble(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getDouble(String)
	 */
	public double getDouble(String columnName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getFetchDirection()
	 */
	public int getFetchDirection()
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getFetchSize()
	 */
	public int getFetchSize()
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getFloat(int)
	 */
	public float getFloat(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getFloat(String)
	 */
	public float getFloat(String columnName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getInt(int)
	 */
	public int getInt(int columnIndex)
	{
		// Integer attributes are kept as decimal text, so even getObject(int) returns a String for
		// them, for example "2".
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getInt(String)
	 */
	public int getInt(String columnName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getLong(int)
	 */
	public long getLong(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getLong(String)
	 */
	public long getLong(String columnName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getObject(int, java.util.Map)
	 */
	public Object getObject(int columnIndex, Map map)
	{
		//implement me
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getObject(String)
	 */
	public Object getObject(String columnName)
	{
		// Name-based reads are not served; findColumn followed by getObject(int) reaches the same
		// value.
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getObject(String, java.util.Map)
	 */
	public Object getObject(String colName, Map map)
	{
		//implement me
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getRef(int)
	 */
	public Ref getRef(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getRef(String)
	 */
	public Ref getRef(String colName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getRow()
	 */
	public int getRow()
	{
		// The row sources track a 0-based position internally but do not expose it here.
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getShort(int)
	 */
	public short getShort(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getShort(String)
	 */
	public short getShort(String columnName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getStatement()
	 */
	public Statement getStatement()
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getString(int)
	 */
	public String getString(int columnIndex)
	{
		// Strings, ids, integers and doubles are all stored as String, and getObject(int) returns
		// them directly.
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getString(String)
	 */
	public String getString(String columnName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getTime(int)
	 */
	public Time getTime(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getTime(int, java.util.Calendar)
	 */
	public Time getTime(int columnIndex, Calendar cal)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getTime(String)
	 */
	public Time getTime(String columnName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getTime(String, java.util.Calendar)
	 */
	public Time getTime(String columnName, Calendar cal)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getTimestamp(int)
	 */
	public Timestamp getTimestamp(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getTimestamp(int, java.util.Calendar)
	 */
	public Timestamp getTimestamp(int columnIndex, Calendar cal)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getTimestamp(java.lang.String)
	 */
	public Timestamp getTimestamp(String columnName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getTimestamp(java.lang.String, java.util.Calendar)
	 */
	public Timestamp getTimestamp(String columnName, Calendar cal)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getType()
	 */
	public int getType()
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getUnicodeStream(int)
	 */
	public InputStream getUnicodeStream(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getUnicodeStream(String)
	 */
	public InputStream getUnicodeStream(String columnName)
	{
		throw new WrapperRuntimeException(new NotImplementedError()); 
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getURL(int)
	 */
	public URL getURL(int columnIndex)
	{
        // Throws NotImplementedError unwrapped, so a caller that catches WrapperRuntimeException
        // for the other stubs does not catch this one.
        throw new NotImplementedError();
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getURL(String)
	 */
	public URL getURL(String columnName)
	{
		// Same unwrapped error, as with the updateRef, updateBlob, updateClob and updateArray
		// overloads that follow.
		throw new NotImplementedError();
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateRef(int, java.sql.Ref)
	 */
	public void updateRef(int columnIndex, Ref x)
	{
		throw new NotImplementedError();
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateRef(String, java.sql.Ref)
	 */
	public void updateRef(String columnName, Ref x)
	{
		throw new NotImplementedError();
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBlob(int, java.sql.Blob)
	 */
	public void updateBlob(int columnIndex, Blob x)
	{
		throw new NotImplementedError();
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBlob(String, java.sql.Blob)
	 */
	public void updateBlob(String columnName, Blob x)
	{
		throw new NotImplementedError();
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateClob(int, java.sql.Clob)
	 */
	public void updateClob(int columnIndex, Clob x)
	{
		throw new NotImplementedError();
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateClob(String, java.sql.Clob)
	 */
	public void updateClob(String columnName, Clob x)
	{
		throw new NotImplementedError();
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateArray(int, java.sql.Array)
	 */
	public void updateArray(int columnIndex, Array x)
	{
		throw new NotImplementedError();
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateArray(String, java.sql.Array)
	 */
	public void updateArray(String columnName, Array x)
	{
		throw new NotImplementedError();
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#getWarnings()
	 */
	public SQLWarning getWarnings()
	{
		// No warnings are kept, and this throws rather than returning null.
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#insertRow()
	 */
	public void insertRow()
	{
		// Rows come from repository objects and are never written back, so the insert, update and
		// delete members all throw.
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#isAfterLast()
	 */
	public boolean isAfterLast()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#isBeforeFirst()
	 */
	public boolean isBeforeFirst()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#isFirst()
	 */
	public boolean isFirst()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#isLast()
	 */
	public boolean isLast()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#last()
	 */
	public boolean last()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#moveToCurrentRow()
	 */
	public void moveToCurrentRow()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#moveToInsertRow()
	 */
	public void moveToInsertRow()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#previous()
	 */
	public boolean previous()
	{
		// The row sources only advance their index, so there is no way back.
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#refreshRow()
	 */
	public void refreshRow()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#relative(int)
	 */
	public boolean relative(int rows)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#rowDeleted()
	 */
	public boolean rowDeleted()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#rowInserted()
	 */
	public boolean rowInserted()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#rowUpdated()
	 */
	public boolean rowUpdated()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#setFetchDirection(int)
	 */
	public void setFetchDirection(int direction)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#setFetchSize(int)
	 */
	public void setFetchSize(int rows)
	{
		// Each row source fetches one object per next call, so there is no fetch size to set.
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream, int)
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, int length)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateAsciiStream(String, java.io.InputStream, int)
	 */
	public void updateAsciiStream(String columnName, InputStream x, int length)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBigDecimal(int, java.math.BigDecimal)
	 */
	public void updateBigDecimal(int columnIndex, BigDecimal x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBigDecimal(String, java.math.BigDecimal)
	 */
	public void updateBigDecimal(String columnName, BigDecimal x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream, int)
	 */
	public void updateBinaryStream(int columnIndex, InputStream x, int length)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBinaryStream(String, java.io.InputStream, int)
	 */
	public void updateBinaryStream(String columnName, InputStream x, int length)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBoolean(int, boolean)
	 */
	public void updateBoolean(int columnIndex, boolean x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBoolean(String, boolean)
	 */
	public void updateBoolean(String columnName, boolean x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateByte(int, byte)
	 */
	public void updateByte(int columnIndex, byte x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateByte(String, byte)
	 */
	public void updateByte(String columnName, byte x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBytes(int, byte[])
	 */
	public void updateBytes(int columnIndex, byte[] x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateBytes(String, byte[])
	 */
	public void updateBytes(String columnName, byte[] x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader, int)
	 */
	public void updateCharacterStream(int columnIndex, Reader x, int length)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateCharacterStream(String, java.io.Reader, int)
	 */
	public void updateCharacterStream(String columnName, Reader reader, int length)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateDate(int, java.sql.Date)
	 */
	public void updateDate(int columnIndex, Date x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateDate(String, java.sql.Date)
	 */
	public void updateDate(String columnName, Date x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateDouble(int, double)
	 */
	public void updateDouble(int columnIndex, double x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateDouble(String, double)
	 */
	public void updateDouble(String columnName, double x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateFloat(int, float)
	 */
	public void updateFloat(int columnIndex, float x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateFloat(String, float)
	 */
	public void updateFloat(String columnName, float x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateInt(int, int)
	 */
	public void updateInt(int columnIndex, int x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateInt(String, int)
	 */
	public void updateInt(String columnName, int x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateLong(int, long)
	 */
	public void updateLong(int columnIndex, long x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateLong(String, long)
	 */
	public void updateLong(String columnName, long x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateNull(int)
	 */
	public void updateNull(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateNull(String)
	 */
	public void updateNull(String columnName)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateObject(int, java.lang.Object)
	 */
	public void updateObject(int columnIndex, Object x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateObject(int, java.lang.Object, int)
	 */
	public void updateObject(int columnIndex, Object x, int scale)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateObject(String, java.lang.Object)
	 */
	public void updateObject(String columnName, Object x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateObject(String, java.lang.Object, int)
	 */
	public void updateObject(String columnName, Object x, int scale)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateRow()
	 */
	public void updateRow()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateShort(int, short)
	 */
	public void updateShort(int columnIndex, short x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateShort(String, short)
	 */
	public void updateShort(String columnName, short x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateString(int, java.lang.String)
	 */
	public void updateString(int columnIndex, String x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateString(String, java.lang.String)
	 */
	public void updateString(String columnName, String x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateTime(int, java.sql.Time)
	 */
	public void updateTime(int columnIndex, Time x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateTime(String, java.sql.Time)
	 */
	public void updateTime(String columnName, Time x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateTimestamp(int, java.sql.Timestamp)
	 */
	public void updateTimestamp(int columnIndex, Timestamp x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#updateTimestamp(String, java.sql.Timestamp)
	 */
	public void updateTimestamp(String columnName, Timestamp x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#wasNull()
	 */
	public boolean wasNull()
	{
		// Missing values show up as null from getObject(int), for example isFolder for a workflow
		// being started, or as "" for custom columns that no handler filled.
		throw new WrapperRuntimeException(new NotImplementedError());
	}


  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */
  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // The members from here on throw UnsupportedOperationException, unlike the earlier stubs,
    // which throw NotImplementedError wrapped or bare.
    throw new UnsupportedOperationException();
  }

  public <T> T getObject(int columnIndex, Class<T> type)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.RowId getRowId(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.RowId getRowId(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public void updateRowId(int columnIndex, java.sql.RowId x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateRowId(String columnLabel, java.sql.RowId x)
  {
    throw new UnsupportedOperationException();
  }

  public int getHoldability()
  {
    throw new UnsupportedOperationException();
  }

  public boolean isClosed()
  {
    // No closed flag is kept at this level; close only resets or drops the row source's own state.
    throw new UnsupportedOperationException();
  }

  public void updateNString(String columnLabel, String x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNString(int columnIndex, String x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.sql.NClob x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.sql.NClob x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.NClob getNClob(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.NClob getNClob(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.SQLXML getSQLXML(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.SQLXML getSQLXML(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public void updateSQLXML(String columnLabel, java.sql.SQLXML x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateSQLXML(int columnIndex, java.sql.SQLXML x)
  {
    throw new UnsupportedOperationException();
  }

  public String getNString(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public String getNString(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.io.Reader getNCharacterStream(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.io.Reader getNCharacterStream(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public <T> T unwrap(Class<T> iface)
  {
    // Returns this object when it implements the requested interface, for example ResultSet or
    // Serializable; any other interface throws UnsupportedOperationException.
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    // Agrees with unwrap: true exactly when unwrap would return instead of throwing.
    return iface.isInstance(this);
  }
}
