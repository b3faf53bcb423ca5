/*
 * Stores a folder picked in a file selector as the UCF client checkout directory.
 * onSelectCheckoutDir takes the first selected directory and passes its path to
 * changeCheckoutLocation. On success it returns the path under NEW_CHECKOUT_LOCATION.
 * changeCheckoutLocation borrows a server session, rewrites the "checkout.dir" option of the
 * "com.seldevia.ucf" client configuration, saves it and releases the session. Failures become
 * non-fatal errors on this component.
 */
package com.seldevia.webcomponent.environment.preferences.general;

import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.common.configuration.IClientConfigurationService;
import com.seldevia.ucf.common.configuration.IConfiguration;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.contentxfer.ucf.UcfSessionManager;
import com.seldevia.web.contentxfer.ucf.UcfTransportManager;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.fileselector.FileSelector;
import com.seldevia.web.form.control.fileselector.IFile;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;

public class ChangeUcfCheckoutLocation extends Component
{
	public static final String NEW_CHECKOUT_LOCATION = ChangeUcfCheckoutLocation.class.getName() + ".NEW_CHECKOUT_LOCATION";

	public ChangeUcfCheckoutLocation()
	{
		//nothing
	}

	public void onSelectCheckoutDir(Control control, ArgumentList arglist)
	{
		String sOption = arglist.get("selectOption");
		// Only the "option_ok" choice changes anything; any other or missing option just returns.
		if(sOption != null && sOption.equals("option_ok"))
		{
			FileSelector fs = this.getSelectCheckoutDirFileselector(false);
			if(fs != null)
			{
				IFile files[] = fs.getSelectedFiles();
				if(files != null && files.length > 0)
				{
					// Only the first selected entry is used, and only when it is a directory; a
					// plain file or an empty selection returns with no error message.
					if(files[0].isDirectory())
					{
						String path = files[0].getPath();
						if(path != null && path.length() > 0)
						{
							try
							{
								this.changeCheckoutLocation(path);
								// Set only after the save succeeded, so a UCFException leaves no
								// return value.
								this.setReturnValue(NEW_CHECKOUT_LOCATION, path);
							}
							catch(UCFException ucfe)
							{
								WebComponentErrorService
									.getService()
									.setNonFatalError(
										this,
										"MSG_ERR_SETTING_CHECKOUT_DIR",
										ucfe);
							}
						}
						else
						{
							//no folder selected
							WebComponentErrorService
								.getService()
								.setNonFatalError(
									this,
									"MSG_ERR_CHECKOUT_FOLDER_EMPTY",
									null);
							this.setComponentReturn();
						}
					}
				}
			}
		}
		this.setComponentReturn();
	}

	protected void changeCheckoutLocation(String sNewFolder)
		throws UCFException
	{
		UcfSessionManager sessionManager = UcfTransportManager
			.getManager()
			.getSessionManager();
		IServerSession session = sessionManager.getSession();
		try
		{
			if(session != null)
			{
				IClientConfigurationService svc =
					session.getClientProxyFactory().getClientConfigurationService();

				IConfiguration ucfConfig = svc.getConfiguration("com.seldevia.ucf");
				if(ucfConfig.getOptionValueCount("checkout.dir") > 0)
				{
					// Removing the old values before adding leaves the new folder as the option's
					// only value.
					ucfConfig.deleteOption("checkout.dir");
				}
				ucfConfig.addOptionValue("checkout.dir", sNewFolder);
				svc.saveUpdates();
			}
			else
			{
				WebComponentErrorService
					.getService()
					.setNonFatalError(
						this,
						"MSG_ERR_NO_UCF_SESSION",
						null);
			}
		}
		finally
		{
			if(session != null)
			{
				// The borrowed session goes back to the manager whether the update finished or
				// threw.
				sessionManager.release(session);
			}
		}
	}

	protected FileSelector getSelectCheckoutDirFileselector(boolean bRequired)
	{
		return (FileSelector)getControl0("selectCheckoutDir", bRequired, FileSelector.class);
	}

	private Control getControl0(String controlName, boolean isRequired, Class type)
	{
		// A required control is looked up by name and type, otherwise by name only; the caller
		// passes false and checks for null.
		return (isRequired ? getControl(controlName, type) : getControl(controlName));
	}
}
