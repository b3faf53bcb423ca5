/*
 * Base for UCF processors that ask the client to open transferred files in an application. A
 * subclass builds one launch request per package item in getLaunchRequest. handleLaunchApp wraps
 * launchApp in a single progress step: launchApp queues the requests in the UCF session, executes
 * them together, and the first error of each response is sent on as a notification event.
 * processOpenedByClient reuses getLaunchRequest for items that have only a server file, by
 * attaching a temporary client file. readDefaultCommands and getDefaultCommandForPlatform give
 * subclasses per-platform command lines read from a resource bundle.
 */
package com.seldevia.web.contentxfer.ucf;

import com.seldevia.debug.Trace;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfDocbaseConstants;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.operations.contentpackage.IDfClientFile;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.operations.contentpackage.IDfOutboundPackageItem;
import com.seldevia.ucf.common.transport.IResponseError;
import com.seldevia.ucf.common.transport.TransportException;
import com.seldevia.ucf.server.transport.IRequestResponseIterator;
import com.seldevia.ucf.server.transport.IServerResponse;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.ucf.server.transport.requests.spi.ILaunchApplicationRequest;
import com.seldevia.ucf.server.transport.spi.IRequestFactory;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.contentxfer.AbortProgressException;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.IStepProgressListener;
import com.seldevia.web.contentxfer.IStepProgressProvider;
import com.seldevia.web.contentxfer.StepProgressEvent;
import com.seldevia.web.test.TestCaseProcessor;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public abstract class LaunchAppProcessor extends UcfProcessorSupport implements IStepProgressProvider {

	/**
	 * Resource bundle searched by getErrorMessage, keyed by the UCF error code.
	 */
	public final static String UCF_ERROR_MESSAGES_BUNDLE = "com.seldevia.web.contentxfer.ucf.UcfErrorMessagesNlsProp";

	/**
	 * One placeholder shared by every instance, created when the class loads.
	 * removeDummyClientFile compares against it with ==, so only this exact object is ever cleared
	 * from an item.
	 */
	private final static IDfClientFile DUMMY_CLIENT_FILE = DfcUtils.getClientX()
																   .getContentPackageFactory()
																   .newClientFile("/dummy");

	private final static int PLATFORM_INDEX = 0;
	private final static int ARGS_INDEX = 1;
	/**
	 * Used as the minimum token count of an "ARG-" key, meaning the prefix plus a platform name.
	 */
	private final static int PLATFORM_ARGS_ARR_SIZE = 2;

	private IStepProgressListener m_listener;
	/**
	 * Read once at construction; when true, handleLaunchApp does nothing and fires no progress
	 * events.
	 */
	private boolean m_isTestPlayback = false;

	// the locale used to retrieve the error message(s)
	private Locale m_locale;

	/**
	 * The locale is captured now, so error messages use the locale that was current when the
	 * processor was built, not when the launch runs.
	 */
	protected LaunchAppProcessor() {
		m_locale = LocaleService.getLocale();
		m_isTestPlayback = TestCaseProcessor.inService();
	}

	/**
	 * Returning null means nothing is launched for that item; launchApp and setLaunchDefaultApp
	 * both skip such items.
	 */
	protected abstract ILaunchApplicationRequest getLaunchRequest(IRequestFactory requestFactory, IDfOutboundPackageItem iDfOutboundPackageItem);

	/**
	 * notifyLaunchStart is called outside the try, so if the listener aborts there,
	 * notifyLaunchEnd is not called; once the try is entered, progressEnded fires even when
	 * launching throws.
	 */
	protected void handleLaunchApp() throws ContentTransferException, TransportException {
		if (!m_isTestPlayback) {
			notifyLaunchStart();
			try {
				// Null means the package had no launch items and nothing was executed.
				IRequestResponseIterator it = launchApp(getDfPackage());
				if (it != null) {
					// process (and report) the first error of each response, if any
					IServerSession ucfSession = getUcfSession();
					while (it.hasNext()) {
						IServerResponse response = it.next().getResponse();
						if (response.getErrorCount() > 0) {
							// Only the first error of each response is reported; any later errors
							// in the same response are ignored.
							IResponseError error = response.getErrors()[0];
							String errorCode = error.getCode();
							// default the message to the best value
							// available.
							String message = getErrorMessage(error);
							// Errors are reported through the session's notification monitor with
							// prompt type 4, and the listener's answer is not used.
							ucfSession.getNotificationMonitor().notifyEvent(errorCode, message, 4, null);
						}
					}
				}
			} finally {
				// Runs whether or not the responses held errors, closing the step opened by
				// notifyLaunchStart.
				notifyLaunchEnd();
			}
		}
	}

	/**
	 * Gets the message to be displayed for certain errors. Both in the case of
	 * no message found by the NLS support for a given error code, or in the
	 * case where the NLS search returns a text containing the error code
	 * itself, the actual error message will be returned.
	 * 
	 * @param error
	 *            the error to search for
	 * @return the error message corresponding to the error code or, if not
	 *         found through the NLS service, the actual error message.
	 */
	private String getErrorMessage(IResponseError error) {
		String errorCode = error.getCode();
		// The bundle text is trusted only when it does not contain the code itself. For code E1, a
		// lookup giving "Unknown error E1" falls back to the error's own message.
		String message = NlsResourceClass.getResource(UCF_ERROR_MESSAGES_BUNDLE).getString(errorCode, m_locale);
		// return the actual error message only if the one found by NLS is
		// not available or contains the error code itself.
		if (message == null || message.indexOf(errorCode) != -1) {
			message = error.getMessage();
		}
		return message;
	}

	/**
	 * All requests are added first and then sent in one execute call. execute still runs when
	 * every item yields a null request, as long as the item list is not empty.
	 */
	protected IRequestResponseIterator launchApp(IDfContentPackage pkg) throws ContentTransferException, TransportException {
		List items = getLaunchItems(pkg);
		if (!items.isEmpty()) {
			IServerSession ucfSession = getUcfSession();
			IRequestFactory requestFactory = ucfSession.getRequestFactory();
			for (int i = 0; i < items.size(); i++) {
				IDfOutboundPackageItem item = (IDfOutboundPackageItem) items.get(i);

				ILaunchApplicationRequest launchAppRequest = getLaunchRequest(requestFactory, item);
				if (launchAppRequest != null) {
					ucfSession.addRequest(launchAppRequest);
				}
			}
			return ucfSession.execute();
		} else {
			return null;
		}
	}

	/**
	 * Asks setLaunchDefaultApp about each item that has a server file; only the side effect on the
	 * item is kept, not the returned flag.
	 */
	protected void processOpenedByClient(IDfContentPackage pkg) throws ContentTransferException {
		List items = getClientItemsWithServerFiles(pkg);
		if (!items.isEmpty()) {
			IServerSession ucfSession = getUcfSession();
			IRequestFactory requestFactory = ucfSession.getRequestFactory();
			for (int i = 0; i < items.size(); i++) {
				IDfOutboundPackageItem item = (IDfOutboundPackageItem) items.get(i);
				setLaunchDefaultApp(requestFactory, item);
			}
		}
	}

	/**
	 * Returns true and marks the item to be opened by the client only for launch modes 1 to 3 and
	 * a plain object. Virtual documents, compound objects and objects with a category other than
	 * "Ignore" give false.
	 */
	private boolean setLaunchDefaultApp(IRequestFactory requestFactory, IDfOutboundPackageItem item) throws ContentTransferException {
		boolean launchOnServer = false;

		// Subclass getLaunchRequest builds nothing without a client file, so the placeholder lets
		// it decide the launch mode for a server-only item.
		addDummyClientFile(item);

		ILaunchApplicationRequest launchAppRequest = getLaunchRequest(requestFactory, item);

		// Removed before the mode is inspected, so the item keeps no placeholder once the request
		// exists.
		removeDummyClientFile(item);

		if (launchAppRequest != null) {
			// Cases 1 and 2 hold only empty statements and fall through into the block for 3; any
			// other mode leaves launchOnServer false.
			switch (launchAppRequest.getLaunchMode()) {
				case 1:
					;
				case 2:
					;
				case 3:
				{
					try {
						// The object is fetched fresh from the repository with the context's
						// session to read its structure attributes.
						IDfSysObject dfSysObject = (IDfSysObject) getContext().getDfSession().getObject(item.getObjectId());
						String compoundArchitecture = dfSysObject.getCompoundArchitecture();
						String category = dfSysObject.getString(DfDocbaseConstants.A_CATEGORY);
						// An empty category or one equal to "Ignore" in any letter case does not
						// block the launch; a null compound architecture counts as empty.
						if (dfSysObject.isVirtualDocument()
								|| (compoundArchitecture != null && compoundArchitecture.length() > 0)
								|| (category != null && category.length() > 0 && !category.equalsIgnoreCase("Ignore"))) {
							launchOnServer = false;
						} else {
							launchOnServer = true;
							item.setShouldBeOpenedByClient(true);
						}
					} catch (DfException e) {
						throw new ContentTransferException(e);
					}
					break;
				}
				default:
			}
		}
		return launchOnServer;
	}

	private void addDummyClientFile(IDfOutboundPackageItem item) {
		IDfClientServerFile csFile = item.getFile();
		if (csFile != null && csFile.getClientFile() == null) {
			// a launch request is only built when a client file is present,
			// so a 'dummy'-client file is set temporarily.
			csFile.setClientFile(DUMMY_CLIENT_FILE);
		}
	}

	private void removeDummyClientFile(IDfOutboundPackageItem item) {
		IDfClientServerFile csFile = item.getFile();
		// Identity check, so a real client file set in the meantime is left alone.
		if (csFile != null && csFile.getClientFile() == DUMMY_CLIENT_FILE) {
			csFile.setClientFile(null);
		}
	}

	/**
	 * Subclasses may override this to narrow which items are launched; by default it is every
	 * client item with files.
	 */
	protected List getLaunchItems(IDfContentPackage idcp) throws ContentTransferException {
		return getClientItemsWithFiles(idcp);
	}

	/**
	 * Matches the single step number 1 used in both launch progress events.
	 */
	public int getStepCount() {
		return 1;
	}

	public void setStepProgressListener(IStepProgressListener listener) {
		m_listener = listener;
	}

	protected IStepProgressListener getStepProgressListener() {
		return m_listener;
	}

	/**
	 * The listener may throw AbortProgressException here to stop before any request is sent.
	 */
	protected void notifyLaunchStart() throws AbortProgressException {
		if (getStepProgressListener() != null) {
			StepProgressEvent spe = new StepProgressEvent(this, "MSG_LAUNCHING_APPLICATION_PROGRESS", 1);
			getStepProgressListener().progressChanged(spe);
		}
	}

	protected void notifyLaunchEnd() {
		if (getStepProgressListener() != null) {
			StepProgressEvent spe = new StepProgressEvent(this, "MSG_LAUNCHING_APPLICATION_PROGRESS", 1);
			getStepProgressListener().progressEnded(spe);
		}
	}

	/**
	 * Builds a list of Object[]{platform, String[] args} from keys shaped like
	 * "ARG-<platform>[-<index>]". For example, "ARG-WIN-0"=a and "ARG-WIN-1"=b give WIN → [a, b].
	 * A platform appears once, at the position of its first key in the bundle's key enumeration.
	 */
	static List readDefaultCommands(String resBundleName) {
		Map commands = new HashMap();
		List orderedPlatforms = new ArrayList();

		ResourceBundle rb = ResourceBundle.getBundle(resBundleName);
		for (Enumeration keys = rb.getKeys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			if (key.startsWith("ARG-")) {
				StringTokenizer st = new StringTokenizer(key, "-");
				// A key such as "ARG" alone has a single token and is ignored.
				if (st.countTokens() >= PLATFORM_ARGS_ARR_SIZE) {
					// skip constant string
					st.nextToken();

					String platformName = st.nextToken();
					int index;
					if (st.hasMoreTokens()) {
						String indexStr = st.nextToken();
						// A non-numeric index such as "ARG-WIN-x" throws NumberFormatException, so
						// the bundle fails to load as a whole.
						index = Integer.parseInt(indexStr);
					} else {
						// default (no index specified)
						index = 0;
					}
					if (index < 0) {
						throw new IndexOutOfBoundsException("invalid argument index: " + index);
					}

					ClientInfo.Platform platform = ClientInfoService.toPlatform(platformName);
					String[] platformArgs = (String[]) commands.get(platform);
					// The array is first sized to the first index seen and grown on demand, so
					// keys can come in any order.
					if (platformArgs == null) {
						platformArgs = new String[index + 1];
						commands.put(platform, platformArgs);

						// collect platforms just once (which avoids
						// duplicate entries), and preserve properties
						// definition order.
						orderedPlatforms.add(platform);
					} else if (index >= platformArgs.length) {
						// Growing copies the earlier values; slots not yet assigned stay null
						// until their key is read.
						String[] tempPlatformArgs = new String[index + 1];
						System.arraycopy(platformArgs, 0, tempPlatformArgs, 0, platformArgs.length);
						platformArgs = tempPlatformArgs;
						commands.put(platform, platformArgs);
					}
					// A later key with the same platform and index overwrites the earlier value.
					platformArgs[index] = rb.getString(key);
				}
			}
		}

		// check that all argument values are defined. Otherwise, skip platform.
		for (int i = 0; i < orderedPlatforms.size(); i++) {
			ClientInfo.Platform platform = (ClientInfo.Platform) orderedPlatforms.get(i);
			String[] platformArgs = (String[]) commands.get(platform);
			boolean nullArgs = false;
			// A gap such as indexes 0 and 2 with no 1 leaves a null slot, and the whole platform
			// is dropped.
			for (int j = 0; !nullArgs && j < platformArgs.length; j++) {
				nullArgs = (platformArgs[j] == null);
			}
			if (nullArgs) {
				// Stepping i back keeps the loop on the element that moved into this position
				// after the removal.
				orderedPlatforms.remove(i);
				i--;
				// warn
				Trace.error(null, "null argument values are not allowed: " + Arrays.toString(platformArgs), new NullPointerException());
			} else {
				// The list element is swapped from the bare platform to its {platform, args} pair,
				// which is the shape getDefaultCommandForPlatform casts to.
				orderedPlatforms.set(i, new Object[]{
						platform, platformArgs
				});
			}
		}
		return orderedPlatforms;
	}

	/**
	 * The first entry whose platform matches the client wins, so list order decides ties.
	 */
	static String[] getDefaultCommandForPlatform(ClientInfo clientInfo, List defaultCommands) {
		for (int i = 0; i < defaultCommands.size(); i++) {
			Object[] defCommand = (Object[]) defaultCommands.get(i);
			if (clientInfo.isPlatform((ClientInfo.Platform) defCommand[0])) {
				return (String[]) defCommand[1];
			}
		}
		// Null tells callers to fall back to a plain launch request with a launch mode.
		return null;
	}

}
