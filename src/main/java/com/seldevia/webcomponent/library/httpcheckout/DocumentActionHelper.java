package com.seldevia.webcomponent.library.httpcheckout;

import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.formext.component.Component;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Every method takes its session from the component and swallows DfException, so a failure shows
 * only as the method's default return value.
 */
public class DocumentActionHelper {
	public static final String CURRENT_VERSION_LABEL = "current";
	public static final String MAJOR_VERSION_LABEL = "major";
	public static final String MINOR_VERSION_LABEL = "minor";

	/**
	 * Cancels the checkout for the sysobject with the objectId.
	 * 
	 * @param comp
	 *            Component in which the session can be found
	 * @param objectId
	 *            String that is the object ID of the sysobject in the docbase.
	 */
	public void cancelCheckout(Component comp, String objectId) {
		// get the session
		IDfSession session = comp.getDfSession();

		// If the object is not checked out, nothing is changed. Failures to fetch or cancel are
		// ignored.
		try {
			// get the object from the session/docbase
			IDfSysObject sysobj = (IDfSysObject) session
					.getObject(new DfId(objectId));

			// check to see if the object is checked out
			if (sysobj.isCheckedOut()) {
				// cancel the checkout of the file
				sysobj.cancelCheckout();
			}
		} catch (DfException ex) {
		}
	}

	/**
	 * Checks in the file and stores if with the sysobject's contents.
	 * 
	 * @param comp
	 *            Component in which the session can be found
	 * @param objectId
	 *            String that is the object ID of the sysobject in the docbase.
	 * @param comments
	 *            The comments to go with the version when it is saved in Docbase.
	 * @param bytes
	 *            ByteArrayOutputStream of bytes of the file
	 * @param version
	 *            String naming the version to save as: current, major or minor
	 * @return Boolean indicating whether the check-in succeeded or not
	 */
	public boolean checkin(Component comp, String objectId, String comments,
			ByteArrayOutputStream bytes, String version) {
		boolean ok = true;

		// get the session
		IDfSession session = comp.getDfSession();

		try {
			// Only permit users with a sufficient permit to perform this action
			int permit = DocbaseUtil.getPermit(session, objectId);
			// The permit comes through the shared cache in DocbaseUtil, so it may be the value
			// stored by an earlier call for the same id. A permit below 5 returns false without
			// touching the object.
			if (permit >= 5) {
				// get the object from the session/docbase
				IDfSysObject sysobj = (IDfSysObject) session
						.getObject(new DfId(objectId));

				// check to see if the object is checked out
				if (sysobj.isCheckedOut()) {
					// set the log entry of the new version
					sysobj.setLogEntry(comments);
					// stream the file as the content of the doc
					sysobj.setContent(bytes);

					// "current" saves the content in place. Any other value checks in a new
					// version and releases the lock.
					if (CURRENT_VERSION_LABEL.equals(version)) {
						sysobj.save();
					} else {
						// For "minor" and any unrecognised value, param stays null, so checkin
						// gets no explicit label.
						String param = null;
						if (MAJOR_VERSION_LABEL.equals(version)) {
							// get the next major version label
							Hashtable versionsInfo = getVersionLabels(comp,
									objectId);
							// For example, an implicit label of 1.3 gives a major label of 2.0,
							// and param becomes "CURRENT,2.0".
							String majorLabel = (String) versionsInfo
									.get(MAJOR_VERSION_LABEL);
							param = "CURRENT," + majorLabel;
						}
						// check in the file without keeping the lock
						sysobj.checkin(false, param);
					}
					ok = true;
				} else {
					ok = false;
				}
			} else {
				ok = false;
			}
		} catch (DfException ex) {
			ok = false;
		}

		return ok;
	}

	/**
	 * Gets the possible major and minor version labels. "current" will be the existing version label. "major" will
	 * be the next major version level label. "minor will be the next minor version level label.
	 * 
	 * @param objectId
	 *            String that is the object ID of the sysobject in the docbase.
	 * @return the version labels keyed by current, major and minor
	 */
	public Hashtable getVersionLabels(Component comp, String objectId) {
		// Returns an empty table when the object cannot be read. The implicit label must have the
		// form major.minor. For example, 1.3 gives current 1.3, major 2.0 and minor 1.4.
		Hashtable versionLabels = new Hashtable(3);
		IDfSession session = comp.getDfSession();

		try {
			// get the object from the session/docbase
			IDfSysObject sysobj = (IDfSysObject) session
					.getObject(new DfId(objectId));

			// get the current implicit version label of the document
			String label = sysobj.getImplicitVersionLabel();

			// split the major and minor version number into tokens
			// by looking for a delimiter of a dot
			StringTokenizer stringParser = new StringTokenizer(label, ".");

			// tokenize the labels and set the vars
			String strMajorVersion = (String) stringParser.nextElement();
			// A label without a dot or with non-numeric parts throws an unchecked exception, which
			// the DfException handler does not catch.
			String strMinorVersion = (String) stringParser.nextElement();

			// convert to ints
			int iMajorVersion = Integer.parseInt(strMajorVersion);
			int iMinorVersion = Integer.parseInt(strMinorVersion);

			// increment for both major and minor
			Integer intMajorVersion = new Integer(iMajorVersion + 1);
			Integer intMinorVersion = new Integer(iMinorVersion + 1);

			// convert to strings
			String strNextMajorVersion = intMajorVersion.toString();
			String strNextMinorVersion = intMinorVersion.toString();

			// set the labels
			String currentVersionLabel = label;
			String nextMajorVersionLabel = strNextMajorVersion + ".0";
			// The minor label keeps the original major text and increments only the minor number.
			String nextMinorVersionLabel = strMajorVersion + "."
					+ strNextMinorVersion;

			// set the version labels in the hashtable
			versionLabels.put(CURRENT_VERSION_LABEL, currentVersionLabel);
			versionLabels.put(MAJOR_VERSION_LABEL, nextMajorVersionLabel);
			versionLabels.put(MINOR_VERSION_LABEL, nextMinorVersionLabel);

		} catch (DfException ex) {
		}

		return versionLabels;
	}

	/**
	 * Gets the DOS extension of the format of the sysobject with the objectId.
	 * 
	 * @param comp
	 *            Component in which the session can be found
	 * @param objectId
	 *            String that is the object ID of the sysobject in the docbase.
	 * @return String that is the DOS extension of the file or null if the
	 *         filename cannot be determined
	 */
	public String getDocumentDosExtension(Component comp, String objectId) {
		// Stays null when the object or its format cannot be read.
		String extension = null;

		// get the session
		IDfSession session = comp.getDfSession();

		try {
			// get the object from the session/docbase
			IDfDocument document = (IDfDocument) session
					.getObject(new DfId(objectId));

			if (document != null) {
				String formatName = document.getContentType();

				StringBuffer queryBuf = new StringBuffer("dm_format ");
				queryBuf.append("where name='");
				queryBuf.append(formatName);
				queryBuf.append("'");
				// get the format from the docbase
				IDfFormat format = (IDfFormat) session
						.getObjectByQualification(queryBuf.toString());

				if (format != null) {
					extension = format.getDOSExtension();
				}
			}
		} catch (DfException ex) {
		}

		return extension;
	}

	/**
	 * Checks out the sysobject with the objectId.
	 * 
	 * @param comp
	 *            Component in which the session can be found
	 * @param objectId
	 *            String that is the object ID of the sysobject in the docbase.
	 * @return Boolean indicating whether the object was checked out or not
	 */
	public boolean checkout(Component comp, String objectId) {
		// Unlike checkin and isCheckedOut, this method reads the permit from the object itself
		// rather than from the DocbaseUtil cache.
		boolean ok = false;

		// get the session
		IDfSession session = comp.getDfSession();

		try {
			// get the object from the session/docbase
			IDfSysObject sysobj = (IDfSysObject) session
					.getObject(new DfId(objectId));

			// Only permit users with a sufficient permit to perform this action
			if (sysobj.getPermit() >= 5) {
				// check to see if it is already checked out
				String lockOwner = sysobj.getLockOwner();
				// A null or empty lock owner means nobody holds the lock. If any user holds it,
				// including the current one, the method returns false.
				if ((lockOwner == null) || (lockOwner.length() == 0)) {

					// check out the file
					sysobj.checkout();
					ok = true;
				}
			}
		} catch (DfException ex) {
		}

		return ok;
	}

	/**
	 * Determines if the sysobject with the objectId is checked out or not.
	 * 
	 * @param comp
	 *            Component in which the session can be found
	 * @param objectId
	 *            String that is the object ID of the sysobject in the docbase.
	 * @return Boolean indicating whether the object is checked out or not
	 */
	public boolean isCheckedOut(Component comp, String objectId) {
		// The default is true, so a permit below 5 or a DfException reports the object as checked
		// out.
		boolean bIsCheckedOut = true;

		// get the session
		IDfSession session = comp.getDfSession();

		try {
			// Only permit users with a sufficient permit to perform this action
			if (DocbaseUtil.getPermit(session, objectId) >= 5) {
				// get the object from the session/docbase
				IDfSysObject sysobj = (IDfSysObject) session
						.getObject(new DfId(objectId));

				// check to see if the object is checked out
				bIsCheckedOut = sysobj.isCheckedOut();
			}
		} catch (DfException ex) {
		}

		return bIsCheckedOut;
	}
	/**
	 * Deletes the sysobject with the object id.
	 * @param comp
	 * Component in which the session can be found
	 * @param objectId
	 * String that is the object ID of the sysobject in the docbase.
	 */
	public void delete(Component comp, String objectId)
	{
	  //get the session
	  IDfSession idfSession = comp.getDfSession(); 
	  try
	  {
	    //get the object from the session
	    IDfSysObject idfObject = 
		(IDfSysObject) idfSession.getObject(new DfId(objectId)); 
	
	    // The transaction is committed only when destroyAllVersions completes; otherwise it is
	    // aborted.
	    idfSession.beginTrans();
	    boolean destroyed = false;
	    try
	    {
		idfObject.destroyAllVersions();
		destroyed = true;
	    }
	    finally
	    {
		if (destroyed)
		{
		  idfSession.commitTrans();
		}
		else
		{
		  idfSession.abortTrans();
		}
	    }
	  }
	  catch(DfException e)
	  {
	  }
	}

	/**
	 * Unlinks the document in the folder 
	 * @param comp
	 * Component in which the session can be found
	 * @param objectId
	 * String that is the object ID of the document in the docbase
	 * @param folderIds
	 * Enumeration of folder ids
	 */
	public void unlink(Component comp, String objectId, Enumeration folderIds)
	{
	  //get the session
	  IDfSession idfSession = comp.getDfSession(); 
	  try
	  {
	    //get the object from the session
	    IDfSysObject idfObject = 
		(IDfSysObject) idfSession.getObject(new DfId(objectId)); 
		
	    // The object is saved after each unlink. A failure partway keeps the earlier unlinks saved
	    // and skips the remaining folders.
	    while(folderIds.hasMoreElements())
	    {
		// Every element must be a String folder id.
		String folderId = (String)folderIds.nextElement();  
		idfObject.unlink(folderId);
		idfObject.save();
	    }
	  }
	  catch(DfException e)
	  {
	  }
	}
	
}
