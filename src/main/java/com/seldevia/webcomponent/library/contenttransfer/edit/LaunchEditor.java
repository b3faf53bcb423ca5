/*
 * Lets a checkout-and-edit transfer reuse files the user already has and launch a preferred
 * editor. Before the operation runs, preProcess finds root checkout nodes whose objects the
 * logged-in user already locks. It looks up their local paths in the client's checked-out-files
 * registry, points the matching package items at those files, and drops those nodes from the
 * checkout. At launch time, getLaunchRequest chooses the application from the preferred-renditions
 * edit setting for the object's type and format. It falls back to the superclass request when no
 * direct launch can be built.
 */
package com.seldevia.webcomponent.library.contenttransfer.edit;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfCheckoutNode;
import com.seldevia.operations.IDfCheckoutOperation;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.contentpackage.IDfCheckoutPackageItem;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.operations.contentpackage.IDfContentPackageFactory;
import com.seldevia.operations.contentpackage.IDfOutboundPackageItem;
import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.common.contentregistry.IRegistryItem;
import com.seldevia.ucf.common.contentregistry.IRegistryService;
import com.seldevia.ucf.server.transport.requests.spi.ILaunchApplicationRequest;
import com.seldevia.ucf.server.transport.spi.IClientProxyFactory;
import com.seldevia.ucf.server.transport.spi.IRequestFactory;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.web.contentxfer.ucf.LaunchEditorAppProcessor;
import com.seldevia.web.formext.preferredrenditions.AuthoringApplication;
import com.seldevia.web.formext.preferredrenditions.PreferredRenditionsService;
import com.seldevia.web.util.DfcUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LaunchEditor extends LaunchEditorAppProcessor
{
/**
 * Shared preference service, queried once per launched item for the edit rendition setting.
 */
private final PreferredRenditionsService m_prefService = PreferredRenditionsService.getInstance();

	/**
	 * Post process method for checkout operation
	 */
	public void postProcess(IDfContentPackage idcp) throws ContentTransferException
	{
		// The superclass post-processing runs first, and processOpenedByClient then works on the
		// same package.
		super.postProcess(idcp);
		processOpenedByClient(idcp);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected ILaunchApplicationRequest getLaunchRequest(IRequestFactory requestFactory, IDfOutboundPackageItem item)
	{
		try
		{
			// Null means no launch request: non-checkout items and items the client opens by
			// itself are skipped.
			if(!(item instanceof IDfCheckoutPackageItem) || item.shouldBeOpenedByClient()) return null;

			IDfSysObject object = (IDfSysObject)
				getContext().getDfSession().getObject(
					((IDfCheckoutPackageItem)item).getObjectId());
			String objectType = object.getType().getName();

			// The format set on the package item wins; a null or empty value falls back to the
			// object's own format name.
			String formatName = ((IDfCheckoutPackageItem)item).getFormat();
			if(formatName == null || formatName.length() == 0)
				formatName = object.getFormat().getName();

			ILaunchApplicationRequest request = null;
			AuthoringApplication app =
				m_prefService.getEditRenditionSetting(objectType, formatName)
				             .getAuthoringApplication();

			// Only a named application of system- or user-defined type is launched directly; any
			// other setting leaves request null.
			if(app.getName() != null && (app.getType() == AuthoringApplication.SYSTEM_DEFINED ||
				app.getType() == AuthoringApplication.USER_DEFINED))
			{
				IDfClientServerFile file = ((IDfCheckoutPackageItem)item).getFile();
				// Without a client file there is no path to pass, so request stays null and the
				// superclass builds it instead.
				if(file != null && file.getClientFile() != null)
				{
					String docSpec = file.getClientFile().getFullPath();
					request = requestFactory.newLaunchApplicationRequest(
						new String[] { app.getName() }, new String[] { docSpec });
				}
			}

			if(request == null)
				request  = super.getLaunchRequest(requestFactory, item);

			return request;
		}
		catch (DfException dfe)
		{
			// The method declares no checked exceptions, so both failure kinds are rethrown
			// wrapped in WrapperRuntimeException.
			throw new WrapperRuntimeException(dfe);
		}
		catch (ContentTransferException e)
		{
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * Reuses the client files of root objects already locked by the current user
	 * instead of checking them out again.
	 */
	public void preProcess(IServiceOperation serviceOperation) throws ContentTransferException {
		try
		{
			//handle objects that are already locked by the current user
			IDfOperation operation = serviceOperation.getDfOperation();
			if(operation instanceof IDfCheckoutOperation)
			{
				IDfCheckoutOperation coOperation = (IDfCheckoutOperation) operation;
				// Maps each locked object's id string to its root checkout node; null when no root
				// object is locked by this user.
				Map lockedRootNodes = findObjectsLockedByUser(coOperation);
				if(lockedRootNodes != null && !lockedRootNodes.isEmpty())
				{
					//get the paths on UCF PC
					Map rootPaths = getClientPaths(lockedRootNodes);

					IDfEnumeration itemEnum = getDfPackage().getRootLevelItems();
					while(itemEnum.hasMoreElements())
					{
						IDfCheckoutPackageItem item = (IDfCheckoutPackageItem)itemEnum.nextElement();
						String id = item.getObjectId().toString();
						IDfSysObject object = (IDfSysObject)getContext().getDfSession().getObject(item.getObjectId());
						// For a reference object the path lookup uses its remote id rather than
						// the item's own object id.
						if (object.isReference()) {
							id = object.getRemoteId().toString();
						}

						String localPath = (String) rootPaths.get(id);
						// Items with no registry path keep their node and are checked out as
						// usual.
						if(localPath != null && localPath.length() > 0)
						{
							IDfContentPackageFactory factory =
								DfcUtils.getClientX().getContentPackageFactory();

							IDfClientServerFile file = item.getFile();
							// An item without a client-server file gets a new one, so the client
							// path has somewhere to be stored.
							if(file == null)
							{
								file = factory.newClientServerFile();
								item.setFile(file);
							}

							// After the item points at the existing local file, the node stored
							// under the same id is removed from the operation, so that object is
							// not checked out again.
							file.setClientFile(factory.newClientFile(localPath));

							//remove the root node from checkout operation
							coOperation.removeNode((IDfCheckoutNode)lockedRootNodes.get(id));
						}
					}
				}
			}
		}
		catch(DfException e)
		{
			throw new ContentTransferException(e);
		}
		catch(UCFException e)
		{
			throw new ContentTransferException(e);
		}
	}

	private Map findObjectsLockedByUser(IDfCheckoutOperation operation)
	throws DfException, ContentTransferException
	{
		String user = getContext().getDfSession().getLoginUserName();
		Map rootNodes = null;

		IDfList nodes = operation.getRootNodes();
		// A node is collected only when the lock owner string equals the login user name exactly.
		// The map is created lazily, so a null return means no match.
		for (int i = nodes.getCount() - 1; i >= 0; i--)
		{
			IDfCheckoutNode node = (IDfCheckoutNode)nodes.get(i);
			IDfSysObject object = (IDfSysObject)node.getObject();

			String lockOwner = object.getLockOwner();
			if(lockOwner != null && lockOwner.equals(user))
			{
				if(rootNodes == null)
					rootNodes = new HashMap();

				rootNodes.put(object.getObjectId().toString(), node);
			}
		}

		return rootNodes;
	}

	private Map getClientPaths(Map docbaseIds) throws DfException, UCFException
	{
		Map rootPaths = new HashMap();
		if(!docbaseIds.isEmpty())
		{
			//get the location of checked out files from the client registry
			IClientProxyFactory proxyFactory = getUcfSession().getClientProxyFactory();
			// The registry service is deinitialised and then fetched again before any lookups are
			// made.
			proxyFactory.deinitRegistryService();
			IRegistryService service = proxyFactory.getRegistryService();

			Iterator itr = docbaseIds.entrySet().iterator();
			while(itr.hasNext())
			{
				Map.Entry entry = (Map.Entry)itr.next();
				IDfCheckoutNode node = (IDfCheckoutNode)entry.getValue();
				IDfSysObject object = (IDfSysObject)node.getObject();
				String id = object.getObjectId().toString();

				// Nodes with no registry entry are left out of the result, so the caller's get
				// returns null for them.
				IRegistryItem item = service.getRegistryItem(
					IRegistryService.CATEGORY_CHECKED_OUT_FILES, id);

				if(item != null)
					rootPaths.put(id, item.getFilePath());
			}
		}
		// An empty input gives an empty map, not null.
		return rootPaths;
	}
}
