/*
 * Answers browser capability questions by checking the browser recorded in the ClientInfo that
 * ClientInfoService returns.
 */
package com.seldevia.web.common;

public class ClientSupport
{

	protected ClientSupport()
	{
	}

	public synchronized boolean isAddToFavoritesSupported()
	{
		ClientInfo info = ClientInfoService.getInfo();
		// Every other browser yields false, so only MSIE and Firefox count as supporting
		// favorites.
		return info.isBrowser(ClientInfo.MSIE) || info.isBrowser(ClientInfo.FIREFOX);
	}

	public synchronized boolean isModalPopupSupported()
	{
		//modal dialogs are only supported in IE
		ClientInfo info = ClientInfoService.getInfo();
		return (info.isBrowser(ClientInfo.MSIE));
	}

}
