/*
 * Backs the save-as dialog that stores a local file from an editing application in the repository.
 * onClickOk checks that the user may write into the folder chosen in the breadcrumb, then either
 * checks in over an object picked in the list (onClickObject) or imports the file into that
 * folder; both actions run through ActionService with this instance as listener. onComplete reads
 * the operation and import flag set before launch, may start a checkout whose result arrives in
 * onReturnFromCheckout, and fills the return values with paths, object id, operation and success.
 * A per-docbase folder-security setting is cached in a static map shared by all instances.
 */
package com.seldevia.webcomponent.library.appintgsaveas;

import com.seldevia.fc.client.IDfACL;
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
		// Defaults to checking out the created object afterwards; onInit may override it with the
		// doCheckout argument.
		m_doCheckout = true;
		m_strOperation = "";
		m_sysObject = null;
	}

	public void onInit(ArgumentList argumentlist)
	{
		// Each argument overwrites its field only when present, so absent ones keep the
		// constructor defaults; parseBoolean turns any doCheckout value other than a
		// case-insensitive "true" into false.
		super.onInit(argumentlist);
		if (argumentlist.get(FILENAMEWITHPATH) != null)
		{
			m_strFilenameWithPath = argumentlist.get(FILENAMEWITHPATH);
		}
		if (argumentlist.get(ORIGINALFILEARGS) != null)
		{
			m_strOriginalFileArgs = argumentlist.get(ORIGINALFILEARGS);
		}
		if (argumentlist.get(CONTENTTYPE) != null)
		{
			m_strContentType = argumentlist.get(CONTENTTYPE);
		}
		if (argumentlist.get(DO_CHECKOUT) != null)
		{
			m_doCheckout = Boolean.parseBoolean(argumentlist
							.get(DO_CHECKOUT));
		}
	}

	public void onClickObject(Control control, ArgumentList argumentlist)
	{
		boolean isCheckedOutByUser = false;
		// Kept for the check-in branch of onComplete, which reloads the object from it and names
		// it in error messages.
		m_strObjectId = argumentlist.get("objectId");
		if (m_strObjectId != null)
		{
			try
			{
				m_sysObject = (IDfSysObject) getDfSession().getObject(new DfId(m_strObjectId));
				if (m_sysObject != null)
				{
					// Four cases: already checked out by the current user, checked out by someone
					// else (error), not checked out but editable (checked out here), or not
					// editable (error).
					if (m_sysObject.isCheckedOutBy(SessionManagerHttpBinding
									.getUsername()))
					{
						isCheckedOutByUser = true;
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
						isCheckedOutByUser = true;
						// Records that this dialog made the checkout, so onComplete cancels it
						// again when the check-in does not go through.
						m_blnShouldCancelCheckOutOnCancel = true;
					} else
					{
						setReturnError("MSG_DO_NOT_HAVE_PERMISSION", null,
										null);
						setReturnValue("success", "false");
						setComponentReturn();
					}
					if (isCheckedOutByUser)
					{
						// Set before execute because onComplete, called back through this
						// listener, reads them to pick the check-in branch.
						m_strOperation = "checkin";
						m_blnIsImportOperation = false;
						// Hands the local file to the checkin action under the filenamewithpath
						// key.
						argumentlist.add(FILENAMEWITHPATH,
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

	private boolean canEditObject(ArgumentList argumentList, int permit)
	{
		// Both the editfile action's precondition query and at least write permit are needed; for
		// example a passing query with a read-level permit still yields false.
		boolean canEdit = ActionService.queryExecute("editfile", argumentList,
						getContext(), this);
		if (canEdit && permit < IDfACL.DF_PERMIT_WRITE)
		{
			canEdit = false;
		}
		return canEdit;
	}

	public void onClickSave(Button button, ArgumentList argumentlist)
	{
		onClickOk(button, argumentlist);
	}

	public void onClickOk(Button button, ArgumentList argumentlist)
	{
		String fileName = null;
		// fileName stays null when the name field is absent, which validateText later rejects as
		// empty.
		Text text = (Text) getContainedComponent().getControl(FILENAME_TEXT);
		if (text != null)
		{
			fileName = text.getValue();
		}
		String folderId = getFolderId();
		int requiredXPermit = IDfACL.DF_XPERMIT_CHANGE_FOLDER_LINKS;
		// Folder permissions are checked only when a folder resolved and folder security is on; a
		// user without write on the folder still passes when holding every bit of the
		// change-folder-links extended permit.
		if (folderId != null && folderId.length() > 0
						&& hasFolderSecurity())
		{
			int permit = getPermit(folderId);
			if (permit < IDfACL.DF_PERMIT_WRITE)
			{
				int xPermit = getXPermit(folderId);
				// Bitmask test: all required bits must be set, not just any of them.
				if ((xPermit & requiredXPermit) != requiredXPermit)
				{
					setReturnError("MSG_DO_NOT_HAVE_FOLDER_PERMISSON", null,
									null);
					setReturnValue("success", "false");
					setComponentReturn();
					return;
				}
			}
		}
		String objectId = argumentlist.get("objectId");
		// An object picked in the list turns the save into a check-in over that object instead of
		// an import.
		if (objectId != null && objectId.length() > 0)
		{
			onClickObject(button, argumentlist);
		} else if (validateText(fileName, FILENAMEINVALID_LABEL)
						&& m_strFilenameWithPath != null
						&& getFolderId() != null)
		{
			// Reached only with a valid name, a local file path and a resolvable folder; otherwise
			// nothing is launched.
			argumentlist.add("filePath",
							new String[] { m_strFilenameWithPath });
			String parentPath = UploadUtil.getPathWithoutFilename(m_strFilenameWithPath);
			argumentlist.add("parentPath", new String[] { parentPath });
			argumentlist.add("isDirectory", new String[] { "false" });
			// objectId is reused for the destination folder, since in this branch no object was
			// picked.
			argumentlist.add("objectId", folderId);
			getContext().set(LOCATION, folderId);
			argumentlist.add("type", getFolderType(folderId));
			argumentlist.add("format", m_strContentType);
			argumentlist.add("objectName", fileName);
			// Set before execute so onComplete takes the import branch.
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

	public void onComplete(String action, boolean succeeded, Map map)
	{
		// Three outcomes: success with a success entry is handled per operation, success without
		// one is treated as a cancel, and anything else returns failure.
		try
		{
			if (succeeded && map != null && map.get("success") != null)
			{
				// For imports newObjectIds is read as a List; the check-in branch below reads the
				// same key as a Map.
				if (m_blnIsImportOperation)
				{
					Object newObjectIds = map.get(NEWOBJECTIDS);
					if (newObjectIds != null)
					{
						Boolean isContinueEdit = (Boolean) map.get("IsContinueEdit");
						Iterator iterator = ((List) newObjectIds).iterator();
						// Only the first new object id is used, and only when the user chose to
						// continue editing.
						if (isContinueEdit.booleanValue() && iterator.hasNext())
						{
							String newObjectId = (String) iterator.next();
							Object vdmRootFileName = map.get("vdmRootFileName");
							if (vdmRootFileName != null)
							{
								m_strVdmRootFileName = (String) vdmRootFileName;
							}
							if (m_doCheckout)
							{
								ArgumentList checkoutArgs = new ArgumentList();
								checkoutArgs.add("objectId", newObjectId);
								checkoutArgs.add("launchViewer", "false");
								ActionService.execute(
										"checkout",
										checkoutArgs,
										getContext(),
										this,
										new CallbackDoneListener(this,
												"onReturnFromCheckout"));
							} else
							{
								setReturnValue("objectId", newObjectId);
								setReturnValue("operation", m_strOperation);
								setReturnValue("success", "true");
								setComponentReturn();
							}
						}
						// m_strOriginalFileArgs holds name=value pairs separated by "_,_", each
						// value being everything after the first '='; for
						// "mode=edit_,_filenamewithpath=C:\docs\o'k.doc" the second pair gives
						// sourceFileNameWithPath "C:/docs/o\'k.doc", with backslashes turned to
						// slashes and single quotes escaped. A pair without '=' has indexOf -1, so
						// its whole text counts as value.
						String originalFileArgs[] = StringUtil.split(
								m_strOriginalFileArgs, "_,_");
						for (int k = 0; k < originalFileArgs.length; k++)
						{
							int separatorIndex = originalFileArgs[k].indexOf('=');
							String argValue = originalFileArgs[k].substring(separatorIndex + 1,
									originalFileArgs[k].length());
							if (argValue.length() >= 1
									&& originalFileArgs[k]
											.startsWith(FILENAMEWITHPATH))
							{
								setReturnValue(SOURCEFILENAMEWITHPATH,
										StringUtil
												.replace(
														StringUtil.replace(argValue,
																"\\", "/"),
														"'", "\\'"));
							}
						}

						// The dialog's own file path gets the same escaping and is returned as the
						// temp path.
						setReturnValue(
								TEMPFILENAMEWITHPATH,
								StringUtil
										.replace(
												StringUtil
														.replace(
																m_strFilenameWithPath,
																"\\", "/"),
												"'", "\\'"));
						setReturnValue("isContinueEdit",
								isContinueEdit.toString());
						// Adds the repository-document warning when the source file came from an
						// object opened other than for viewing.
						checkAndReturnIfRepoDoc();
						if (!isContinueEdit.booleanValue())
						{
							// Without continued editing no checkout follows, so the dialog returns
							// now with a marker in place of a file path.
							setReturnValue(FILENAMEWITHPATH,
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
					// Check-in branch: the object picked in onClickObject is reloaded if no
					// instance is held.
					if (m_sysObject == null)
					{
						m_sysObject = (IDfSysObject) getDfSession().getObject(new DfId(m_strObjectId));
					}
					// If the object is still checked out and this dialog made that checkout, the
					// checkout is undone and success cleared instead of reporting the check-in.
					if (m_sysObject != null && m_sysObject.isCheckedOut()
							&& m_blnShouldCancelCheckOutOnCancel)
					{
						m_sysObject.cancelCheckout();
						m_blnShouldCancelCheckOutOnCancel = false;
						setComponentReturn();
						setReturnValue("success", null);
					} else
					{
						String originalFileArgs[] = StringUtil.split(
								m_strOriginalFileArgs, "_,_");
						for (int l = 0; l < originalFileArgs.length; l++)
						{
							int separatorIndex = originalFileArgs[l].indexOf('=');
							String argValue = originalFileArgs[l].substring(separatorIndex + 1,
									originalFileArgs[l].length());
							if (argValue.length() >= 1
									&& originalFileArgs[l]
											.startsWith(FILENAMEWITHPATH))
							{
								setReturnValue(SOURCEFILENAMEWITHPATH,
										StringUtil
												.replace(
														StringUtil.replace(argValue,
																"\\", "/"),
														"'", "\\'"));
							}
						}

						setReturnValue(
								TEMPFILENAMEWITHPATH,
								StringUtil
										.replace(
												StringUtil
														.replace(
																m_strFilenameWithPath,
																"\\", "/"),
												"'", "\\'"));
						// keepLocalFile is passed on only when the action reported exactly the
						// string "true".
						if (map != null && "true".equals(map.get(KEEPLOCALFILE)))
						{
							setReturnValue(KEEPLOCALFILE, "true");
						}
						Object newObjectIds = map.get(NEWOBJECTIDS);
						if (newObjectIds != null)
						{
							// Only the first value in the map's iteration order is used as the new
							// object id.
							Map newObjectIdMap = (Map) newObjectIds;
							Collection collection = newObjectIdMap.values();
							if (collection.size() > 0)
							{
								String newObjectId = (String) collection.iterator()
										.next();
								if (m_doCheckout)
								{
									ArgumentList checkoutArgs = new ArgumentList();
									checkoutArgs.add("objectId", newObjectId);
									checkoutArgs.add("launchViewer", "false");
									ActionService.execute(
											"checkout",
											checkoutArgs,
											getContext(),
											this,
											new CallbackDoneListener(this,
													"onReturnFromCheckout"));
									// onReturnFromCheckout returns once the checkout has run
									return;
								} else
								{
									setReturnValue("objectId", newObjectId);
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
			} else if (succeeded && map != null && map.get("success") == null)
			{
				// Success without a success entry counts as a cancel: a checkout made by this
				// dialog is undone, otherwise the cancel values are returned.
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
				if (map != null)
                {
                    // The action's exception, possibly null, is passed back to the caller as is.
                    Object exception = map.get("exception");
                    setReturnValue("exception", exception);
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

	public void onReturnFromCheckout(String action, boolean succeeded, Map map)
	{
		Object obj = null;
		// newClientPaths maps each checked-out object id to its local path; the first qualifying
		// entry's id and path are returned.
		if (succeeded && map != null && map.get("success") != null)
		{
			HashMap hashmap = (HashMap) map.get("newClientPaths");
			if (hashmap != null)
			{
				// With one entry it qualifies whatever it is; with more, e.g. three, only a
				// virtual document whose client path's file name equals m_strVdmRootFileName
				// qualifies, and the loop stops at the first match.
				int fileCount = hashmap.size();
				java.util.Map.Entry entry;
				for (Iterator iterator = hashmap.entrySet().iterator(); iterator
						.hasNext();)
				{
					entry = (java.util.Map.Entry) iterator.next();
					String objectId = (String) entry.getKey();
					String clientPath = (String) entry.getValue();
					IDfSysObject idfsysobject = null;
					try
					{
						idfsysobject = (IDfSysObject) getDfSession().getObject(
								new DfId(objectId));
						// with several checked-out files only the virtual document root is returned
						if (fileCount <= 1
								|| (idfsysobject.isVirtualDocument() && UploadUtil
										.getFilenameFromPath(clientPath).equals(
												m_strVdmRootFileName)))
						{
							if (objectId != null)
							{
								setReturnValue("objectId", objectId);
								if (clientPath != null)
								{
									setReturnValue(FILENAMEWITHPATH, clientPath);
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
								"Failed to get objectId: " + objectId, dfexception);
					}
				}

			} else
			{
	            // A successful checkout that reports no client paths is returned as a failure
	            // carrying the action's exception.
	            Object exception = map.get("exception");
	            setReturnValue("exception", exception);
				setReturnValue("success", "false");
				setComponentReturn();
			}
		}
	}

	private void checkAndReturnIfRepoDoc()
	{
		// Without original file arguments there is no source object, so no warning is added.
		if (m_strOriginalFileArgs == null)
		{
			return;
		}
		String originalFileArgs[] = StringUtil.split(m_strOriginalFileArgs, "_,_");
		int i = 0;
		String objectId = "";
		String mode = "";
		String fileNameWithPath = "";
		// Empty values are skipped, a later pair with the same name overrides an earlier one, and
		// names are matched by prefix.
		for (; i < originalFileArgs.length; i++)
		{
			int separatorIndex = originalFileArgs[i].indexOf('=');
			String argValue = originalFileArgs[i].substring(separatorIndex + 1, originalFileArgs[i].length());
			if (argValue.length() >= 1)
			{
				if (originalFileArgs[i].startsWith("objectId"))
				{
					objectId = argValue;
				} else if (originalFileArgs[i].startsWith("mode"))
				{
					mode = argValue;
				} else if (originalFileArgs[i].startsWith(FILENAMEWITHPATH))
				{
					fileNameWithPath = StringUtil.replace(StringUtil.replace(argValue, "\\", "/"),
							"'", "\\'");
				}
			}
		}

		// A source object opened in any mode but "view", including no mode at all, counts as a
		// repository document; e.g. "objectId=abc_,_filenamewithpath=C:\t\r.doc" sets isRepoDoc
		// and a warning naming the file between the two NLS texts.
		if (objectId.length() > 0 && !mode.equalsIgnoreCase("view"))
		{
			setReturnValue(IS_REPO_DOC, "true");
			String fileName = UploadUtil.getFilenameFromPath(fileNameWithPath);
			setReturnValue(SAVEAS_WARNING_MSG, getNlsString("MSG_SAVEAS_WARNING_1") + " " + fileName + " " + getNlsString("MSG_SAVEAS_WARNING_2"));
		}
	}

	private String getNlsString(String key)
	{
		// Texts come from this component's NLS resource class in the current locale.
		String resourceName = "com.seldevia.webcomponent.library.appintgsaveas.AppIntgSaveAsContainerNlsProp";
		NlsResourceClass nlsresourceclass = NlsResourceClass.getResource(resourceName);
		String value = nlsresourceclass.getString(key, LocaleService.getLocale());
		return value;
	}

	private void setReturnValuesOnCancel()
	{
		// Source and temp path are both the dialog's own file path, escaped as in onComplete.
		String clientPath = StringUtil.replace(StringUtil.replace(m_strFilenameWithPath,
				"\\", "/"), "'", "\\'");
		setReturnValue(SOURCEFILENAMEWITHPATH, clientPath);
		setReturnValue(TEMPFILENAMEWITHPATH, clientPath);
		setReturnValue("operation", "saveascancel");
		setReturnValue("success", "true");
	}

	private boolean hasFolderSecurity()
	{
		// Defaults to true, so an unknown docbase or a failed read keeps folder checks on.
		boolean isFolderSecurityOn = true;
		String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
		if (docbaseName == null)
		{
			try
			{
				docbaseName = getDfSession().getDocbaseName();
			} catch (DfException dfexception)
			{
				return isFolderSecurityOn;
			}
		}

		Object cachedSetting = null;
		// The lock on LaunchComponentWithPermitCheck.class guards the static map shared by all
		// instances.
		synchronized (LaunchComponentWithPermitCheck.class)
		{
			cachedSetting = s_docbaseFolderSecurityMap.get(docbaseName);
		}
		if (cachedSetting == null)
		{
			synchronized (LaunchComponentWithPermitCheck.class)
			{
				try
				{
					// First use for a docbase reads folder_security from its docbase config; the
					// finally block caches the result, so after a read error true is cached for
					// that docbase.
					isFolderSecurityOn = getDfSession().getDocbaseConfig()
							.getBoolean("folder_security");
				} catch (DfException dfexception1)
				{
					return isFolderSecurityOn;
				} finally
				{
					if (s_docbaseFolderSecurityMap == null)
						s_docbaseFolderSecurityMap = new HashMap();
					s_docbaseFolderSecurityMap.put(docbaseName, Boolean
									.valueOf(isFolderSecurityOn));
				}
			}
		} else
		{
			isFolderSecurityOn = ((Boolean) cachedSetting).booleanValue();
		}
		return isFolderSecurityOn;
	}

	private String getFolderId()
	{
		String folderId = null;
		String breadcrumbPath = null;
		// Drops the breadcrumb's first segment: "/Repo/Cabinet/Folder" gives "/Cabinet/Folder",
		// which FolderUtil resolves to an id; a value without a second '/', such as "/Repo", or no
		// breadcrumb gives null.
		Breadcrumb breadcrumb = getBreadcrumb();
		if (breadcrumb != null)
		{
			breadcrumbPath = breadcrumb.getValue();
			if (breadcrumbPath != null && breadcrumbPath.length() > 1 && breadcrumbPath.indexOf('/', 1) != -1)
			{
				String folderPath = breadcrumbPath.substring(breadcrumbPath.indexOf('/', 1));
				// the Categories tab's paths lie below the category cabinet, as CategoryLocator reads them
				if (getContainedComponent() instanceof CategoryLocator)
					folderPath = CategoryLocator.CATEGORY_CABINET + folderPath;
				if (folderPath != null && folderPath.length() > 0)
					folderId = FolderUtil.getFolderId(folderPath);
			}
		}
		return folderId;
	}

	private int getPermit(String objectId)
	{
		// Returns 0 for an empty id or a missing object; repository errors surface as
		// WrapperRuntimeException.
		int permit = 0;
		IDfSysObject idfsysobject = null;
		try
		{
			if (objectId != null && objectId.length() > 0)
			{
				idfsysobject = (IDfSysObject) getDfSession().getObject(
						new DfId(objectId));
				if (idfsysobject != null)
				{
					permit = idfsysobject.getPermit();
				}
			}
		} catch (DfException dfexception)
		{
			throw new WrapperRuntimeException("Failed to get objectId: " + objectId,
							dfexception);
		}
		return permit;
	}

	private int getXPermit(String objectId)
	{
		// Extended permits are those of the session's login user; 0, with no bits set, when no
		// object is found.
		int xPermit = 0;
		IDfSysObject idfsysobject = null;
		try
		{
			if (objectId != null && objectId.length() > 0)
			{
				idfsysobject = (IDfSysObject) getDfSession().getObject(
						new DfId(objectId));
				if (idfsysobject != null)
				{
					xPermit = idfsysobject.getXPermit(getDfSession().getLoginUserName());
				}
			}
		} catch (DfException dfexception)
		{
			throw new WrapperRuntimeException("Failed to get objectId: " + objectId,
							dfexception);
		}
		return xPermit;
	}

	private String getFolderType(String folderId)
	{
		// The folder's type name becomes the import's type argument; null for an empty id or
		// missing object.
		String typeName = null;
		IDfSysObject idfsysobject = null;
		try
		{
			if (folderId != null && folderId.length() > 0)
			{
				idfsysobject = (IDfSysObject) getDfSession().getObject(
						new DfId(folderId));
				if (idfsysobject != null)
				{
					typeName = idfsysobject.getType().getName();
				}
			}
		} catch (DfException dfexception)
		{
			throw new WrapperRuntimeException("Failed to get objectId: " + folderId,
							dfexception);
		}
		return typeName;
	}

	/**
	 * Sets the error label named errorLabelName and returns false for an empty name or one made only of
	 * forbidden characters.
	 */
	public boolean validateText(String name, String errorLabelName)
	{
		boolean isValid = false;
		// Null counts as empty; both failures write into the same label on the contained component
		// and skip the message if that label is absent.
		if (name == null || name.length() <= 0)
		{
			Label emptyNameLabel = (Label) getContainedComponent().getControl(errorLabelName);
			if (emptyNameLabel != null)
				emptyNameLabel.setLabel(getString("MSG_MUST_HAVE_NAME"));
		} else if (nameContainsOnlyForbiddenChars(name))
		{
			Label forbiddenCharsLabel = (Label) getContainedComponent().getControl(errorLabelName);
			if (forbiddenCharsLabel != null)
				forbiddenCharsLabel
						.setLabel(getString("MSG_NORMAL_CHARS_NEEDED"));
		} else
		{
			isValid = true;
		}
		return isValid;
	}

	private boolean nameContainsOnlyForbiddenChars(String name)
	{
		// True only for a non-empty name that is left empty after removeForbiddenChars, e.g. "***"
		// or a single space, while "a*b" is not.
		boolean onlyForbidden = false;
		if (name != null && name.length() > 0)
		{
			String remainder = removeForbiddenChars(name);
			if (remainder.length() == 0)
				onlyForbidden = true;
		}
		return onlyForbidden;
	}

	private String removeForbiddenChars(String name)
	{
		// Each listed character acts as a tokenizer delimiter, so joining the tokens drops them
		// all: "my:file*.doc" becomes "myfile.doc". Space is a delimiter too, while '.' and '_'
		// are kept.
		StringBuffer stringbuffer = new StringBuffer("");
		StringTokenizer stringtokenizer = new StringTokenizer(name,
				"\\/:*?\"<>|#<>`|&; *^$[]\\/'\"");
		while (stringtokenizer.hasMoreTokens())
		{
			stringbuffer.append(stringtokenizer.nextToken());
		}
		return stringbuffer.toString();
	}

	/**
	 * Local path of the file being saved, from the filenamewithpath argument; returned escaped as
	 * source and temp path.
	 */
	private String m_strFilenameWithPath;
	/**
	 * Name=value pairs separated by "_,_", parsed in onComplete and checkAndReturnIfRepoDoc.
	 */
	private String m_strOriginalFileArgs;
	/**
	 * Root file name from the import result, used to pick the virtual document root in
	 * onReturnFromCheckout.
	 */
	private String m_strVdmRootFileName;
	private String m_strObjectId;
	private String m_strContentType;
	/**
	 * True only while a checkout made in onClickObject may still need cancelling.
	 */
	private boolean m_blnShouldCancelCheckOutOnCancel;
	private boolean m_blnIsImportOperation;
	private boolean m_doCheckout;
	/**
	 * Either "checkin" or "import" once an action was launched, returned as operation.
	 */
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
	/**
	 * Folder-security setting per docbase name, shared by all instances.
	 */
	private static HashMap s_docbaseFolderSecurityMap = new HashMap();

}
