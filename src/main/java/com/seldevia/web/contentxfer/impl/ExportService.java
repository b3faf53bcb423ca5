package com.seldevia.web.contentxfer.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.IDfExportOperationInternal;
import com.seldevia.operations.IDfFile;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.operations.contentpackage.IDfContentPackageFactory;
import com.seldevia.operations.contentpackage.IDfExportPackage;
import com.seldevia.operations.contentpackage.IDfExportPackageItem;
import com.seldevia.operations.contentpackage.IDfServerFile;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.DFCOperationSupport;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.web.util.DfcUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A service for exporting an object, a folder object, or an object assembly.
 * The export service handles exporting an object from one docbase into the local file 
 * system. On the server, the content location is used as the destination
 * directory. On the client machine, the <code>clientDestinationFolder</code>
 * property specifies where in the file system to copy the file from the server. 
 */
public class ExportService extends OutboundService
{
	/** Client machine destination folder */
	private String m_clientDestinationFolder;

	/**
	 * Constructor
	 */
	public ExportService()
	{
		super();
	}

	/**
	 * Returns a map of object ID strings to the client file paths of the
	 * exported items.
	 */
	public Map getNewClientPaths() throws ContentTransferException
	{
		// When there is no package or it has no items, a shared immutable empty map is returned,
		// so callers must not add entries to the result.
		Map newClientPaths = Collections.EMPTY_MAP;
		IDfContentPackage dfPackage = getPackage();
		if (dfPackage != null && dfPackage instanceof IDfExportPackage && ((IDfExportPackage) dfPackage).getItemCount() > 0)
		{
			newClientPaths = new HashMap();
			for (IDfEnumeration enumeration = dfPackage.getItems(); enumeration.hasMoreElements();)
			{
				IDfExportPackageItem item = (IDfExportPackageItem) enumeration.nextElement();
				IDfId objectId = item.getObjectId();
				// Items with no object ID, no file or no client file are left out, so the map can
				// have fewer entries than the package has items.
				if (objectId != null)
				{
					IDfClientServerFile file = item.getFile();
					if (file != null)
					{
						IDfFile clientFile = file.getClientFile();
						if (clientFile != null)
						{
							// Keys are ID strings. If two items share an object ID, the later one
							// overwrites the earlier path.
							newClientPaths.put(objectId.toString(), clientFile.getFullPath());
						}
					}
				}
			}
		}
		return newClientPaths;
	}

	/**
	 * Creates the service operation wrapping a DFC export operation.
	 */
	protected IServiceOperation createOperation() throws ContentTransferException
	{
		try
		{
			return new DFCOperationSupport(DfcUtils.getClientX().getExportOperation());
		}
		catch (DfException e)
		{
			throw new ContentTransferException(e);
		}
	}

	/**
	 * Creates a new export package.
	 */
	protected IDfContentPackage createPackage() throws ContentTransferException
	{
		return DfcUtils.getClientX().getContentPackageFactory().newExportPackage();
	}

	/**
	 * Enables I18N safe file names and sets the package's destination directory.
	 */
	protected void preExecute() throws ContentTransferException
	{
		super.preExecute();
		// The cast relies on createOperation having wrapped an export operation.
		if (getDfOperation() != null)
		{
			((IDfExportOperationInternal) getDfOperation()).enableI18NSafeFileName(true);
		}
		IDfExportPackage dfPackage = (IDfExportPackage) getPackage();
		if (dfPackage != null)
		{
			IDfContentPackageFactory dfFactory = DfcUtils.getClientX().getContentPackageFactory();
			IDfClientServerFile dfClientServerFile = dfFactory.newClientServerFile();
			String destinationFolder = getClientDestinationFolder();
			// Without a non-empty client destination folder, only the server side of the
			// destination is set.
			if (destinationFolder != null && destinationFolder.length() > 0)
			{
				dfClientServerFile.setClientFile(dfFactory.newClientFile(destinationFolder));
			}
			// Set the content location as the file destination on the server.
			IDfServerFile dfServerFile = dfFactory.newServerFile(getContentLocation().getAbsolutePath());
			dfClientServerFile.setServerFile(dfServerFile);
			// The destination is set on the package here, after the base preExecute has run.
			dfPackage.setDestinationDirectory(dfClientServerFile);
		}
	}

	/**
	 * Gets the absolute destination path in the file system of the client 
	 * machine to copy the file from the server.
	 * 
	 * @return a String representing the absolute path in the file system of the client 
	 * machine to copy the file from the server.
	 */
	public String getClientDestinationFolder()
	{
		return m_clientDestinationFolder;
	}

	/**
	 * Sets the client machine destination folder.
	 * @param clientDestinationFolder The clientDestinationFolder to set.
	 */
	public void setClientDestinationFolder(String clientDestinationFolder)
	{
		m_clientDestinationFolder = clientDestinationFolder;
	}

}
