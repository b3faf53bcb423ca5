package com.seldevia.webcomponent.library.appintgsaveas;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.CallbackDoneListener;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.action.LaunchComponentWithPermitCheck;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.StringUtil;
import com.seldevia.webcomponent.library.contentxfer.UploadUtil;
import com.seldevia.webcomponent.library.locator.CategoryLocator;
import com.seldevia.webcomponent.library.locator.LocatorContainer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Container for save-as. It either checks in over an existing object or imports into the chosen
 * folder, and reports the outcome through return values for the calling client.
 */
public class AppIntgSaveAsContainer extends LocatorContainer implements
IActionCompleteListener
{

	public AppIntgSaveAsContainer()
	{
		m_strFilenameWithPath = null;
		m_strOriginalFileArgs = null;
		m_strVdmRootFileName = null;
		m_strObjectId = null;
		m_strContentType = null;
		m_blnShouldCancelCheckOutOnCancel = false;
		m_blnIsImportOperation = false;
		m_doCheckout = true;
		m_strOperation = "";
		m_sysObject = null;
	}

	public void onInit(ArgumentList argumentlist)
	{
		// Arguments that are absent leave the defaults from the constructor, so doCheckout stays
		// true unless it is given explicitly.
		super.onInit(argumentlist);
		if (argumentlist.get("filenamewithpath") != null)
		{
			m_strFilenameWithPath = argumentlist.get("filenamewithpath");
		}
		if (argumentlist.get("originalfileargs") != null)
		{
			m_strOriginalFileArgs = argumentlist.get("originalfileargs");
		}
		if (argumentlist.get("contentType") != null)
		{
			m_strContentType = argumentlist.get("contentType");
		}
		if (argumentlist.get("doCheckout") != null)
		{
			m_doCheckout = Boolean.parseBoolean(argumentlist
							.get("doCheckout"));
		}
	}

	/**
	 * Checks in over the picked object. If the current user already holds the lock, the check-in
	 * goes ahead. If another user holds it, an error is returned. Otherwise the object is checked
	 * out here when the permit allows it.
	 */
	public void onClickObject(Control control, ArgumentList argumentlist)
	{
		boolean flag = false;
		m_strObjectId = argumentlist.get("objectId");
		if (m_strObjectId != null)
		{
			try
			{
				m_sysObject = (IDfSysObject) getDfSession().getObject(new DfId(m_strObjectId));
				if (m_sysObject != null)
				{
					if (m_sysObject.isCheckedOutBy(SessionManagerHttpBinding
									.getUsername()))
					{
						flag = true;
					} else if (m_sysObject.isCheckedOut())
					{
						setReturnError("MSG_ALREADY_CHECKED_OUT_BY", null,
										null);
						setReturnValue("success", "false");
						setComponentReturn();
					} else if (canEditObject(argumentlist, m_sysObject
									.getPermit()))
					{
						m_sysObject.checkout();
						flag = true;
						// Records that this container took the lock, so a later cancel or an empty
						// result releases it.
						m_blnShouldCancelCheckOutOnCancel = true;
					} else
					{
						setReturnError("MSG_DO_NOT_HAVE_PERMISSION", null,
										null);
						setReturnValue("success", "false");
						setComponentReturn();
					}
					if (flag)
					{
						m_strOperation = "checkin";
						m_blnIsImportOperation = false;
						argumentlist.add("filenamewithpath",
										m_strFilenameWithPath);
						ActionService.execute("checkin", argumentlist,
										getContext(), this, this);
					}
				}
			} catch (DfException dfexception)
			{
				throw new WrapperRuntimeException(
								"Failed to get objectId: " + m_strObjectId,
								dfexception);
			}
		}
	}

	/**
	 * Editing needs both the editfile action to be allowed and a permit of at least 6. Below 6,
	 * the answer is false even when the action is allowed.
	 */
	private boolean canEditObject(ArgumentList argumentList, int i)
	{
		boolean flag = ActionService.queryExecute("editfile", argumentList,
						getContext(), this);
		if (flag && i < 6)
		{
			flag = false;
		}
		return flag;
	}

	public void onClickSave(Button button, ArgumentList argumentlist)
	{
		onClickOk(button, argumentlist);
	}

	/**
	 * Folder check: when folder security is on and the permit on the folder is below 6, the user
	 * needs the extended permit bit 0x100000. Without it, the save fails before any action runs.
	 */
	public void onClickOk(Button button, ArgumentList argumentlist)
	{
		String s = null;
		Text text = (Text) getContainedComponent().getControl("filename");
		if (text != null)
		{
			s = text.getValue();
		}
		String s1 = getFolderId();
		int i = 0x100000;
		if (s1 != null && s1.length() > 0
						&& hasFolderSecurity())
		{
			int j = getPermit(s1);
			if (j < 6)
			{
				int k = getXPermit(s1);
				if ((k & i) != i)
				{
					setReturnError("MSG_DO_NOT_HAVE_FOLDER_PERMISSON", null,
									null);
					setReturnValue("success", "false");
					setComponentReturn();
					return;
				}
			}
		}
		String s2 = argumentlist.get("objectId");
		// A picked object means check-in. Otherwise an import into the folder needs a valid name,
		// a source path and a folder.
		if (s2 != null && s2.length() > 0)
		{
			onClickObject(button, argumentlist);
		} else if (validateText(s, "filenameinvalidlabel")
						&& m_strFilenameWithPath != null
						&& getFolderId() != null)
		{
			argumentlist.add("filePath",
							new String[] { m_strFilenameWithPath });
			String s3 = UploadUtil.getPathWithoutFilename(m_strFilenameWithPath);
			argumentlist.add("parentPath", new String[] { s3 });
			argumentlist.add("isDirectory", new String[] { "false" });
			// objectId is reused here for the target folder id, not for a document.
			argumentlist.add("objectId", s1);
			getContext().set("location", s1);
			argumentlist.add("type", getFolderType(s1));
			argumentlist.add("format", m_strContentType);
			argumentlist.add("objectName", s);
			m_strOperation = "import";
			m_blnIsImportOperation = true;
			ActionService.execute("import", argumentlist, getContext(), this,
							this);
		}
	}

	public void onCancel(Button button, ArgumentList argumentlist)
	{
		setReturnValuesOnCancel();
		setComponentReturn();
	}

	/**
	 * Action callback for both the checkin and import actions. m_blnIsImportOperation picks the
	 * branch. A result map without "success" is treated as a cancel.
	 */
	public void onComplete(String s, boolean flag, Map map)
	{
		try
		{
			if (flag && map != null && map.get("success") != null)
			{
				if (m_blnIsImportOperation)
				{
					Object obj = map.get("newObjectIds");
					if (obj != null)
					{
						// This assumes the import result always carries IsContinueEdit when
						// newObjectIds is present; if it is missing, a NullPointerException
						// follows.
						Boolean boolean1 = (Boolean) map.get("IsContinueEdit");
						Iterator iterator = ((List) obj).iterator();
						if (boolean1.booleanValue() && iterator.hasNext())
						{
							String s2 = (String) iterator.next();
							Object obj1 = map.get("vdmRootFileName");
							if (obj1 != null)
							{
								m_strVdmRootFileName = (String) obj1;
							}
							if (m_doCheckout)
							{
								ArgumentList argumentlist1 = new ArgumentList();
								argumentlist1.add("objectId", s2);
								argumentlist1.add("launchViewer", "false");
								ActionService.execute(
										"checkout",
										argumentlist1,
										getContext(),
										this,
										new CallbackDoneListener(this,
												"onReturnFromCheckout"));
							} else
							{
								setReturnValue("objectId", s2);
								setReturnValue("operation", m_strOperation);
								setReturnValue("success", "true");
								setComponentReturn();
							}
						}
						// originalfileargs holds "key=value" pairs joined by "_,_". For example
						// "objectId=0900_,_mode=edit" gives two pairs.
						String as[] = StringUtil.split(
								m_strOriginalFileArgs, "_,_");
						for (int k = 0; k < as.length; k++)
						{
							int i1 = as[k].indexOf('=');
							String s6 = as[k].substring(i1 + 1,
									as[k].length());
							if (s6.length() >= 1
									&& as[k]
											.startsWith("filenamewithpath"))
							{
								// Backslashes become forward slashes and quotes are escaped, which
								// keeps the path usable inside a quoted client string.
								setReturnValue("sourceFileNameWithPath",
										StringUtil
												.replace(
														StringUtil.replace(s6,
																"\\", "/"),
														"'", "\\'"));
							}
						}

						setReturnValue(
								"tempFileNameWithPath",
								StringUtil
										.replace(
												StringUtil
														.replace(
																m_strFilenameWithPath,
																"\\", "/"),
												"'", "\\'"));
						setReturnValue("isContinueEdit",
								boolean1.toString());
						checkAndReturnIfRepoDoc();
						// When continue-edit is on, the return is left to the checkout callback or
						// the non-checkout branch above.
						if (!boolean1.booleanValue())
						{
							setReturnValue("filenamewithpath",
									"CONTINUE_EDIT_FALSE");
							setReturnValue("operation", m_strOperation);
							setReturnValue("success", "true");
							setComponentReturn();
						}
					} else
					{
						setComponentReturn();
						setReturnValuesOnCancel();
					}
				} else
				{
					// On the check-in path the object may have been chosen in an earlier request,
					// so it is fetched again by its id.
					if (m_sysObject == null)
					{
						m_sysObject = (IDfSysObject) getDfSession().getObject(new DfId(m_strObjectId));
					}
					if (m_sysObject != null && m_sysObject.isCheckedOut()
							&& m_blnShouldCancelCheckOutOnCancel)
					{
						m_sysObject.cancelCheckout();
						m_blnShouldCancelCheckOutOnCancel = false;
						setComponentReturn();
						setReturnValue("success", null);
					} else
					{
						String as1[] = StringUtil.split(
								m_strOriginalFileArgs, "_,_");
						for (int l = 0; l < as1.length; l++)
						{
							int j1 = as1[l].indexOf('=');
							String s7 = as1[l].substring(j1 + 1,
									as1[l].length());
							if (s7.length() >= 1
									&& as1[l]
											.startsWith("filenamewithpath"))
							{
								setReturnValue("sourceFileNameWithPath",
										StringUtil
												.replace(
														StringUtil.replace(s7,
																"\\", "/"),
														"'", "\\'"));
							}
						}

						setReturnValue(
								"tempFileNameWithPath",
								StringUtil
										.replace(
												StringUtil
														.replace(
																m_strFilenameWithPath,
																"\\", "/"),
												"'", "\\'"));
						if (map != null && "true".equals(map.get("keepLocalFile")))
						{
							setReturnValue("keepLocalFile", "true");
						}
						Object obj2 = map.get("newObjectIds");
						if (obj2 != null)
						{
							// Check-in results give newObjectIds as a map, while import results
							// give a list. Only the first value is used.
							Map map2 = (Map) obj2;
							Collection collection = map2.values();
							if (collection.size() > 0)
							{
								String s1 = (String) collection.iterator()
										.next();
								if (m_doCheckout)
								{
									ArgumentList argumentlist2 = new ArgumentList();
									argumentlist2.add("objectId", s1);
									argumentlist2.add("launchViewer", "false");
									ActionService.execute(
											"checkout",
											argumentlist2,
											getContext(),
											this,
											new CallbackDoneListener(this,
													"onReturnFromCheckout"));
									// onReturnFromCheckout returns once the checkout has run
									return;
								} else
								{
									setReturnValue("objectId", s1);
									setReturnValue("operation", m_strOperation);
									setReturnValue("success", "true");
									setComponentReturn();
								}
							}
						}
						setReturnValue("operation", m_strOperation);
						setReturnValue("success", "true");
						setComponentReturn();
					}
				}
			} else if (flag && map != null && map.get("success") == null)
			{
				if (m_sysObject != null && m_sysObject.isCheckedOut()
						&& m_blnShouldCancelCheckOutOnCancel)
				{
					m_sysObject.cancelCheckout();
					m_blnShouldCancelCheckOutOnCancel = false;
					setComponentReturn();
					setReturnValue("success", null);
				} else
				{
					setReturnValuesOnCancel();
					setComponentReturn();
				}
			} else
			{
				// A failed action passes its exception back to the caller when a result map
				// exists.
				if (map != null)
                {
                    Object obj1 = map.get("exception");
                    setReturnValue("exception", obj1);
                }
				setReturnValue("success", "false");
				setComponentReturn();
			}
		} catch (DfException dfexception)
		{
			throw new WrapperRuntimeException("Failed to get objectId: "
							+ m_strObjectId, dfexception);
		}
	}

	/**
	 * After checkout, a single checked-out file is returned directly. When there are several, only
	 * the entry matching the virtual-document root file name is returned, and the loop stops at
	 * that first match.
	 */
	public void onReturnFromCheckout(String s, boolean flag, Map map)
	{
		Object obj = null;
		if (flag && map != null && map.get("success") != null)
		{
			HashMap hashmap = (HashMap) map.get("newClientPaths");
			if (hashmap != null)
			{
				int i = hashmap.size();
				java.util.Map.Entry entry;
				for (Iterator iterator = hashmap.entrySet().iterator(); iterator
						.hasNext();)
				{
					entry = (java.util.Map.Entry) iterator.next();
					String s1 = (String) entry.getKey();
					String s2 = (String) entry.getValue();
					IDfSysObject idfsysobject = null;
					try
					{
						idfsysobject = (IDfSysObject) getDfSession().getObject(
								new DfId(s1));
						// with several checked-out files only the virtual document root is returned
						if (i <= 1
								|| (idfsysobject.isVirtualDocument() && UploadUtil
										.getFilenameFromPath(s2).equals(
												m_strVdmRootFileName)))
						{
							if (s1 != null)
							{
								setReturnValue("objectId", s1);
								if (s2 != null)
								{
									setReturnValue("filenamewithpath", s2);
								}
								setReturnValue("operation", m_strOperation);
								setReturnValue("success", "true");
								setComponentReturn();
							}
							break;
						}
					} catch (DfException dfexception)
					{
						throw new WrapperRuntimeException(
								"Failed to get objectId: " + s1, dfexception);
					}
				}

			} else
			{
	            // Success without newClientPaths is reported as a failure.
	            Object obj1 = map.get("exception");
	            setReturnValue("exception", obj1);
				setReturnValue("success", "false");
				setComponentReturn();
			}
		}
	}

	/**
	 * Flags a repository document (it has an objectId and is not opened in view mode) so the
	 * client can warn that save-as creates a separate copy.
	 */
	private void checkAndReturnIfRepoDoc()
	{
		if (m_strOriginalFileArgs == null)
		{
			return;
		}
		String as[] = StringUtil.split(m_strOriginalFileArgs, "_,_");
		int i = 0;
		String s = "";
		String s1 = "";
		String s2 = "";
		for (; i < as.length; i++)
		{
			int j = as[i].indexOf('=');
			String s3 = as[i].substring(j + 1, as[i].length());
			if (s3.length() >= 1)
			{
				if (as[i].startsWith("objectId"))
				{
					s = s3;
				} else if (as[i].startsWith("mode"))
				{
					s1 = s3;
				} else if (as[i].startsWith("filenamewithpath"))
				{
					s2 = StringUtil.replace(StringUtil.replace(s3, "\\", "/"),
							"'", "\\'");
				}
			}
		}

		if (s.length() > 0 && !s1.equalsIgnoreCase("view"))
		{
			setReturnValue("isRepoDoc", "true");
			String s4 = UploadUtil.getFilenameFromPath(s2);
			setReturnValue("saveAsWarningMsg", getNlsString("MSG_SAVEAS_WARNING_1") + " " + s4 + " " + getNlsString("MSG_SAVEAS_WARNING_2"));
		}
	}

	private String getNlsString(String s)
	{
		String s1 = "com.seldevia.webcomponent.library.appintgsaveas.AppIntgSaveAsContainerNlsProp";
		NlsResourceClass nlsresourceclass = NlsResourceClass.getResource(s1);
		String s2 = nlsresourceclass.getString(s, LocaleService.getLocale());
		return s2;
	}

	private void setReturnValuesOnCancel()
	{
		String s = StringUtil.replace(StringUtil.replace(m_strFilenameWithPath,
				"\\", "/"), "'", "\\'");
		setReturnValue("sourceFileNameWithPath", s);
		setReturnValue("tempFileNameWithPath", s);
		setReturnValue("operation", "saveascancel");
		setReturnValue("success", "true");
	}

	/**
	 * The folder_security setting is cached for each docbase in a static map, guarded by the
	 * LaunchComponentWithPermitCheck class lock. If the docbase name cannot be read, security is
	 * assumed on.
	 */
	private boolean hasFolderSecurity()
	{
		boolean flag = true;
		String s = SessionManagerHttpBinding.getCurrentDocbase();
		if (s == null)
		{
			try
			{
				s = getDfSession().getDocbaseName();
			} catch (DfException dfexception)
			{
				return flag;
			}
		}

		Object obj = null;
		synchronized (LaunchComponentWithPermitCheck.class)
		{
			obj = s_docbaseFolderSecurityMap.get(s);
		}
		if (obj == null)
		{
			synchronized (LaunchComponentWithPermitCheck.class)
			{
				try
				{
					flag = getDfSession().getDocbaseConfig()
							.getBoolean("folder_security");
				} catch (DfException dfexception1)
				{
					// A failed lookup still caches true through the finally block, so it is not
					// retried for that docbase.
					return flag;
				} finally
				{
					if (s_docbaseFolderSecurityMap == null)
						s_docbaseFolderSecurityMap = new HashMap();
					s_docbaseFolderSecurityMap.put(s, Boolean
									.valueOf(flag));
				}
			}
		} else
		{
			flag = ((Boolean) obj).booleanValue();
		}
		return flag;
	}

	private String getFolderId()
	{
		String s = null;
		String s1 = null;
		Breadcrumb breadcrumb = getBreadcrumb();
		if (breadcrumb != null)
		{
			s1 = breadcrumb.getValue();
			// The breadcrumb value starts with a leading segment that is dropped. For example
			// "/Root/Cabinet/Folder" becomes "/Cabinet/Folder". A value with no second slash
			// yields no folder.
			if (s1 != null && s1.length() > 1 && s1.indexOf('/', 1) != -1)
			{
				String s2 = s1.substring(s1.indexOf('/', 1));
				// the Categories tab's paths lie below the category cabinet, as CategoryLocator reads them
				if (getContainedComponent() instanceof CategoryLocator)
					s2 = CategoryLocator.CATEGORY_CABINET + s2;
				if (s2 != null && s2.length() > 0)
					s = FolderUtil.getFolderId(s2);
			}
		}
		return s;
	}

	private int getPermit(String s)
	{
		int i = 0;
		IDfSysObject idfsysobject = null;
		try
		{
			if (s != null && s.length() > 0)
			{
				idfsysobject = (IDfSysObject) getDfSession().getObject(
						new DfId(s));
				if (idfsysobject != null)
				{
					i = idfsysobject.getPermit();
				}
			}
		} catch (DfException dfexception)
		{
			throw new WrapperRuntimeException("Failed to get objectId: " + s,
							dfexception);
		}
		return i;
	}

	private int getXPermit(String s)
	{
		int i = 0;
		IDfSysObject idfsysobject = null;
		try
		{
			if (s != null && s.length() > 0)
			{
				idfsysobject = (IDfSysObject) getDfSession().getObject(
						new DfId(s));
				if (idfsysobject != null)
				{
					i = idfsysobject.getXPermit(getDfSession().getLoginUserName());
				}
			}
		} catch (DfException dfexception)
		{
			throw new WrapperRuntimeException("Failed to get objectId: " + s,
							dfexception);
		}
		return i;
	}

	private String getFolderType(String s)
	{
		String s1 = null;
		IDfSysObject idfsysobject = null;
		try
		{
			if (s != null && s.length() > 0)
			{
				idfsysobject = (IDfSysObject) getDfSession().getObject(
						new DfId(s));
				if (idfsysobject != null)
				{
					s1 = idfsysobject.getType().getName();
				}
			}
		} catch (DfException dfexception)
		{
			throw new WrapperRuntimeException("Failed to get objectId: " + s,
							dfexception);
		}
		return s1;
	}

	/**
	 * Sets the error label named s1 and returns false for an empty name or one made only of
	 * forbidden characters.
	 */
	public boolean validateText(String s, String s1)
	{
		boolean flag = false;
		if (s == null || s.length() <= 0)
		{
			Label label = (Label) getContainedComponent().getControl(s1);
			if (label != null)
				label.setLabel(getString("MSG_MUST_HAVE_NAME"));
		} else if (nameContainsOnlyForbiddenChars(s))
		{
			Label label1 = (Label) getContainedComponent().getControl(s1);
			if (label1 != null)
				label1
						.setLabel(getString("MSG_NORMAL_CHARS_NEEDED"));
		} else
		{
			flag = true;
		}
		return flag;
	}

	private boolean nameContainsOnlyForbiddenChars(String s)
	{
		boolean flag = false;
		if (s != null && s.length() > 0)
		{
			String s1 = removeForbiddenChars(s);
			if (s1.length() == 0)
				flag = true;
		}
		return flag;
	}

	private String removeForbiddenChars(String s)
	{
		StringBuffer stringbuffer = new StringBuffer("");
		// StringTokenizer treats every listed character as a delimiter, so joining the tokens
		// removes them all. For example "a*b" becomes "ab".
		StringTokenizer stringtokenizer = new StringTokenizer(s,
				"\\/:*?\"<>|#<>`|&; *^$[]\\/'\"");
		while (stringtokenizer.hasMoreTokens())
		{
			stringbuffer.append(stringtokenizer.nextToken());
		}
		return stringbuffer.toString();
	}

	private String m_strFilenameWithPath;
	private String m_strOriginalFileArgs;
	private String m_strVdmRootFileName;
	private String m_strObjectId;
	private String m_strContentType;
	private boolean m_blnShouldCancelCheckOutOnCancel;
	private boolean m_blnIsImportOperation;
	private boolean m_doCheckout;
	private String m_strOperation;
	private IDfSysObject m_sysObject;
	public static final String CONTENTTYPE = "contentType";
	public static final String FORMAT = "format";
	public static final String ISDIRECTORY = "isDirectory";
	public static final String FILENAME_TEXT = "filename";
	public static final String FILENAMEINVALID_LABEL = "filenameinvalidlabel";
	public static final String FILENAME = "fileName";
	public static final String FILENAMEWITHPATH = "filenamewithpath";
	public static final String TEMPFILENAMEWITHPATH = "tempFileNameWithPath";
	public static final String SOURCEFILENAMEWITHPATH = "sourceFileNameWithPath";
	public static final String ORIGINALFILEARGS = "originalfileargs";
	public static final String FILEPATH = "filePath";
	public static final String KEEPLOCALFILE = "keepLocalFile";
	public static final String NEWOBJECTIDS = "newObjectIds";
	public static final String OBJECTID = "objectId";
	public static final String OBJECTNAME = "objectName";
	public static final String OPERATION = "operation";
	public static final String PARENTPATH = "parentPath";
	public static final String SUCCESS = "success";
	public static final String TRUE = "true";
	public static final String TYPE = "type";
	public static final String CHECKOUT = "checkout";
	public static final String OBJECT_TYPE = "objectType";
	public static final String LOCK_OWNER = "lockOwner";
	public static final String DO_CHECKOUT = "doCheckout";
	public static final String MODE = "mode";
	public static final String VIEW = "view";
	public static final String SAVEAS_WARNING_MSG = "saveAsWarningMsg";
	public static final String IS_REPO_DOC = "isRepoDoc";
	public static final String LOCATION = "location";
	private static HashMap s_docbaseFolderSecurityMap = new HashMap();

}
