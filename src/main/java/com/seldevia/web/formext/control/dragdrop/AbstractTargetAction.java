package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.dragdrop.IDropTargetAction;

/**
 * Provides common utility functions needed by target actions. All target actions should inherit from
 * this class.
 */
public abstract class AbstractTargetAction implements IDropTargetAction
{
	private static final String NLS_BUNDLE = "com.seldevia.web.formext.control.dragdrop.DragDropActionNlsProp";
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// member variables
	///////////////////////////////////////////////////////////////////////////////////////////////////
	private NlsResourceBundle m_nlsResourceBundle;
	
	/**
	 * Each action instance loads its own bundle for localized labels and messages.
	 */
	public AbstractTargetAction()
	{
		m_nlsResourceBundle = new NlsResourceBundle(NLS_BUNDLE);
	}
	
	/**
	 * Retrieves data associated with an item in the drag source control.
	 * @param dropDataProvider The data provider
	 * @param dragSourceId The drag source item identifier
	 */
	protected IDragDropData getSourceDataFromProvider(IDragDropDataProvider dropDataProvider, String dragSourceId)
	{
		return getDataFromProvider(dropDataProvider, dragSourceId, getSourceFormats());
	}
	
	/**
	 * Retrieves data associated with an item in the drag target control.
	 * @param dropDataProvider The data provider
	 * @param dragTargetId The drag target identifier
	 */
	protected IDragDropData getTargetDataFromProvider(IDragDropDataProvider dropDataProvider, String dragTargetId)
	{
		return getDataFromProvider(dropDataProvider, dragTargetId, getTargetFormats());
	}
	
	/**
	 * Retrieves a localized string for the specified key from the action's resource bundle.
	 * @param key The key to the string
	 * @return String The localized string
	 */
	protected String getString(String key)
	{
        // Messages use the current request locale, not the locale in effect when the action was
        // created.
        return m_nlsResourceBundle.getString(key, LocaleService.getLocale());
	}
	
	/**
	 * Formats a localized string for the specified key using the arguments from the specified action's resource 
	 * bundle and the specified array of arguments. If args is {null}, then getString(key) is called.
	 * @param key The key to the string. Must be a non-empty string
	 * @param args The argument array. Can be null
	 * @return String The localized, formatted string
	 */
	protected String getString(String key, Object[] args)
	{
		return m_nlsResourceBundle.getString(key, args, LocaleService.getLocale());
	}
	
	/**
	 * Returns the NLS resource bundle.
	 * @return NlsResourceBundle
	 */
	protected NlsResourceBundle getResourceBundle()
	{
		return m_nlsResourceBundle;
	}
	
	/**
	 * Returns the data associated with the drag source or target. Goes through the list of formats, asking
	 * the data provider for the first format that it supports. Returns the data or null if the provider
	 * does not support any of the formats.
	 * @param dragDropDataProvider
	 * @param dragSourceControlId
	 * @param dragSourceFormats
	 * @return IDragDropData The data associated with the drag source control
	 */
	private IDragDropData getDataFromProvider(IDragDropDataProvider dragDropDataProvider,
							   		          String dragSourceControlId,
							   		 		  Class[] dragSourceFormats)
	{
		// Formats are tried in array order and the first non-null result wins. An empty format
		// array returns null.
		IDragDropData data = null;

		for (int i = 0;
			i < dragSourceFormats.length && data == null;
			i++)
		{
			Class format = dragSourceFormats[i];
			data = dragDropDataProvider.getDragDropData(format, dragSourceControlId);
		}
		return data;
	}
}
