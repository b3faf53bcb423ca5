/*
 * Checks in a single document from a multipart HTTP upload. onOk validates the dialog and reads
 * the first contained Checkin component. It looks up that component's uploaded file in the
 * multipart request and builds one checkin node, setting the lock, version labels, version kind,
 * format and attribute values on it. It then executes the operation. On success it returns the
 * old-to-new object id mapping and the new ids; on failure it records a non-fatal error.
 */
package com.seldevia.webcomponent.library.httpcheckin;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.operations.IDfCheckinNode;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.multipart.MultipartRequest;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.web.formext.component.ComboContainer;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.checkin.Checkin;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class HttpCheckinContainer extends ComboContainer
{	
	/**
	 * onInit method of container.
 	 * @param ArgumentList args is the argument list passed to this component.
	 */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
	}

    /**
     * OK button handler.
     *
	 * @param Control button the button clicked.
	 * @param ArgumentList args the event arguments.
	 */
    public void onOk(Control button, ArgumentList args)
    {
		// Validate user input on checkin dialog.
		
    	validate();
    	// If validation fails, the method returns before setComponentReturn, so the dialog stays
    	// open for correction.
    	boolean bValid = getIsValid();
    	//if we are not valid then return.
    	
    	if (!bValid)
    		return;
    		
    	// make sure we are not too busy to do the changes
    	if(!canCommitChanges())
    		return;

		HttpServletRequest request = (HttpServletRequest)getPageContext().getRequest();
 		// The upload has already been parsed by the request layer and stored under this attribute;
 		// the file's server-side name is later found through the FileBrowse control's focus id.
 		MultipartRequest mp = (MultipartRequest) request.getAttribute("com.seldevia.web.env.multipartRequest");


		String strFilename = null;
		try
		{
			IDfCheckinOperation checkinOperation = DfcUtils.getClientX().getCheckinOperation();

			ArrayList components = getContainedComponents();
			Checkin component = null;

			// Only the first contained component is checked in. An empty list makes get(0) throw
			// IndexOutOfBoundsException, which the DfException handler below does not catch.
			component = (Checkin) components.get(0);	

			if (component instanceof Checkin)
			{				
				// Now we got some content files to upload.
				// So get the file name from the FileBrowse control.
				Control c = ((Checkin)component).getControl("filebrowse");
				
				String strName = ((FileBrowse)c).getValue();
				
				// With no file chosen, the method returns without executing anything and without
				// setting a component return.
				if (strName == null || strName.length() == 0)
					return;
				
				strFilename = mp.getFilesystemName(c.getFocusId());	
				
				String strObjectId = component.getObjectId();
				IDfId idfObjectId = new DfId(strObjectId);

				IDfSysObject iSysObject = (IDfSysObject)getDfSession().getObject(idfObjectId);
				
				// The node is added to the operation before the version-label check below, so an
				// early return there leaves an unexecuted operation behind.
				IDfCheckinNode node = (IDfCheckinNode) checkinOperation.add(iSysObject);
				
				String strRetainLock = (Boolean.valueOf(component.getRetainLock())).toString();
				node.setRetainLock(Boolean.valueOf(strRetainLock));

				if (((Checkin)component).getVersionLabelNeedsValue() == true)
				{
					return;  // the version label must have a value
				}
				
				String strLabel = component.getLabel();
				String strDescription = component.getDescription();
				String strMakeCurrent = Boolean.valueOf(component.getMakeCurrent()).toString();
				
				// The label and CURRENT are joined with LABEL_SEPARATOR. For example, label
				// "Draft" with make-current gives "Draft, CURRENT"; no label with make-current
				// gives just "CURRENT".
				StringBuffer strVersionLabels = new StringBuffer();
				if (strLabel != null && strLabel.length() > 0)
					strVersionLabels.append(strLabel);
				
				if (Boolean.valueOf(strMakeCurrent).booleanValue())
				{
					if (strVersionLabels.length() > 0)
						strVersionLabels.append(LABEL_SEPARATOR);
					strVersionLabels.append(CURRENT_LABEL);
				}
				node.setVersionLabels(strVersionLabels.toString());
				
				long iFileLen = 0;
				File file = null;
				// java.io.File.length() returns 0 for a missing file, so in that case the format
				// below is not set.
				if(strFilename != null)
				{
					file = new File(strFilename);
					iFileLen = file.length();
					node.setFilePath(strFilename);
				}

					
				String strVersion = component.getSameMinorMajorVersion();
				// getVersion maps the component's choice to the operation's version code, with a
				// default of 1 (next minor) when the choice is null.
				node.setCheckinVersion(getVersion(strVersion));
			

				if (iFileLen > 0)
				{
					String strFormat = component.getFormat();
					node.setFormat(strFormat);
				}
				
				String strPropertySettings = component.getPropertySettings();
				// The settings alternate key and value. For example,
				// "title~~pfs~~Report~~pfs~~dmf_status~~pfs~~Draft" splits into [title, Report,
				// dmf_status, Draft]. The loop steps by 2 and stops at size-1, so an unpaired
				// trailing key is ignored. It strips "dmf_", giving "status", skips keys starting
				// with "r_", and skips keys the object lacks.
				Vector vecParams = splitParameters(strPropertySettings, "~~pfs~~");

				IDfSysObject nodeObject = (IDfSysObject)node.getObject();
				for (int nAttr=0; nAttr < vecParams.size()-1; nAttr+=2)
				{
					String strKey = (String)vecParams.elementAt(nAttr);
					if (strKey.startsWith(CUSTOM_ATTR_PREFIX))
					{
						strKey = strKey.substring(CUSTOM_ATTR_PREFIX.length());
					}
					String strValue = (String)vecParams.elementAt(nAttr + 1);
					
					// skip non-settable properties
					if (strKey.startsWith("r_"))
					{
					}
					else if (nodeObject.hasAttr(strKey))
						setAttributeValue(nodeObject, strKey, strValue);
	
				}
				
				// set log entry
				if (nodeObject != null)
					nodeObject.setLogEntry(strDescription);

				boolean bExecuteSucceeded = checkinOperation.execute();
		
				// Only the first reported error's exception message goes into the non-fatal error,
				// and no return values are set in this case.
				if (!bExecuteSucceeded)
				{
					String strImportExecuteError = "";
					IDfOperationError opErr;
					IDfList list = checkinOperation.getErrors();
				
					int count = list.getCount();
					if (count > 0)
					{
						opErr = (IDfOperationError) list.get(0);
						strImportExecuteError = (opErr.getException()).getMessage();
					}
					Exception e =	new Exception(strImportExecuteError + "\n");
					WebComponentErrorService.getService().setNonFatalError(this, "MSG_CHECKIN_FAILED", e);	
				}
				else
				{
					// On success, the component is pointed at the new version's id before
					// onCommitChanges, so its commit works on the checked-in object.
					IDfId idfNewObjectId = node.getNewObjectId();
					component.setObjectId(idfNewObjectId.toString());
					
					component.onCommitChanges();
					
					Hashtable hashOldToNewObjectIds = new Hashtable();
					hashOldToNewObjectIds.put(idfObjectId.toString(), idfNewObjectId.toString());
				
					setReturnValue("old2newObjectIds", hashOldToNewObjectIds);
					setReturnValue("newObjectIds", new String[] { idfNewObjectId.toString() });					
					setReturnValue("success", "true");
				}
			}
			
		}
		catch (DfException e)
		{
			WebComponentErrorService.getService().setNonFatalError(this, "MSG_CHECKIN_FAILED", e);
		}

		// This is reached after success, after an execute failure, and after a DfException, so the
		// caller always receives the component return in those cases.
		setComponentReturn();	
    }

	private void setAttributeValue(IDfSysObject sysObject, String strAttribute, String strValue) throws DfException
	{
		// Dispatches on the attribute's data type: 0 is handled as boolean, 4 as time, and
		// anything else as string. For repeating attributes, all existing values are removed
		// first. The value is then split on "__prs__" and each trimmed piece is appended, so
		// "a__prs__ b" yields two values, "a" and "b".
		int dataType = sysObject.getAttrDataType(strAttribute);
		if (dataType == 0)  // boolean
		{
			if (sysObject.isAttrRepeating(strAttribute))
			{
				sysObject.removeAll(strAttribute);
				List listVal = splitRepeatingValues(strValue, "__prs__");
				for (int i = 0; i < listVal.size(); i++)
				{
					String strTemp = ((String)listVal.get(i)).trim();					
					sysObject.appendBoolean(strAttribute, Boolean.valueOf(strTemp));
				}
			}
			else
			{
				sysObject.setBoolean(strAttribute, Boolean.valueOf(strValue));
			}
		}
		else if (dataType == 4)  // time
		{
			if (sysObject.isAttrRepeating(strAttribute))
			{
				sysObject.removeAll(strAttribute);
				List listVal = splitRepeatingValues(strValue, "__prs__");
				for (int i = 0; i < listVal.size(); i++)
				{
					String strTemp = ((String)listVal.get(i)).trim();								
					Date date = DateTime.toDate(strTemp);
					IDfTime dftime = new DfTime(date);	
					sysObject.appendTime(strAttribute, dftime);							
				}
			}
			else
			{
				Date date = DateTime.toDate(strValue);
				IDfTime dftime = new DfTime(date);	
				sysObject.setTime(strAttribute, dftime);							
			}
		}
		else
		{
			if (sysObject.isAttrRepeating(strAttribute))
			{
				sysObject.removeAll(strAttribute);
				List listVal = splitRepeatingValues(strValue, "__prs__");
				for (int i = 0; i < listVal.size(); i++)
				{
					sysObject.appendString(strAttribute, ((String)listVal.get(i)).trim());
				}
			}
			else
			{
				sysObject.setString(strAttribute, strValue);
			}
		}
	}
	
	private Vector splitParameters(String strParameters, String strDelimiter)
	{
	 	Vector	vecParameters = new Vector();	
		// If the delimiter never occurs, the result is a single element holding the whole string;
		// an empty string yields [""]. Pieces between delimiters are kept even when empty, so a
		// trailing delimiter produces a trailing "" element.
		int nDelimPos = strParameters.indexOf(strDelimiter);
		
		if (nDelimPos == -1) 
		{
			vecParameters.addElement(strParameters);
		}
		else
		{
			int nStartPos = 0;
			String	strToken = null;
			
			while(nDelimPos != -1)
			{
				strToken = strParameters.substring(nStartPos, nDelimPos);
				vecParameters.addElement(strToken);
				nStartPos = nDelimPos + strDelimiter.length();
				nDelimPos = strParameters.indexOf(strDelimiter, nStartPos);
				
				if(nDelimPos == -1)
				{
					strToken = strParameters.substring(nStartPos);
					vecParameters.addElement(strToken);
				}
			}
		}

		return vecParameters;	
	}
    
    //   The following method is used to separate the values of repeating attributes
	private List splitRepeatingValues(String strValue, String strSeparator)
	{
	  List retList = null;
      int nIndex = 0;
      
      // Repeatedly cuts off the text before the next separator and continues with the remainder.
      // For example, "x__prs__y" gives [x, y]. Empty pieces between separators are kept, but an
      // empty final remainder is not added, so "x__prs__" gives just [x].
      retList = new ArrayList(11);
      nIndex = strValue.indexOf(strSeparator);
      while (nIndex != -1) 
      {
         String strTemp = strValue.substring(0, nIndex);
         retList.add(strTemp);
		 if (strValue.length() <= nIndex)
		 	break;
	
         strValue = strValue.substring(nIndex + strSeparator.length(), strValue.length());
         nIndex = strValue.indexOf(strSeparator);
      }

      //make sure to deal with leftovers when the separator is not present.
      if (strValue != null && strValue.length() > 0)
         retList.add(strValue);

      return retList;
	}  
	
	//parse the version from the formatted version string.
	// 0 = next major, 1 = next minor, 2 = same version, 3 = branch, -1 = unknown
	private int getVersion(String strVersion)
	{
		// Defaults to next minor when strVersion is null. Matching uses startsWith, so "MAJOR 2.0"
		// maps to 0. Any unmatched prefix yields -1.
		int nVersion = 1;
	
		if (strVersion != null)
		{
			if (strVersion.startsWith(MINOR_VERSION))
				nVersion = 1;
			else if (strVersion.startsWith(MAJOR_VERSION))
				nVersion = 0;
			else if (strVersion.startsWith(SAME_VERSION))
				nVersion = 2;
			else if (strVersion.startsWith(BRANCH_VERSION))
				nVersion = 3;
			else
				nVersion = -1;
		}

		return nVersion;
	}
	
	private static final String SAME_VERSION = "SAME";
	private static final String MINOR_VERSION = "MINOR";
	private static final String MAJOR_VERSION = "MAJOR";
	private static final String BRANCH_VERSION = "BRANCH";
	private static final String CURRENT_LABEL = "CURRENT";
	private static final String LABEL_SEPARATOR = ", ";

    /**
     * Prefix stripped from property keys before they are looked up on the object.
     */
    private String CUSTOM_ATTR_PREFIX="dmf_";
}
