/*
 * Creates an action preset converter and loads the given packages into it before returning it, so
 * getConvertedElements can be read at once; load failures propagate as the declared exceptions.
 */
package com.seldevia.imaging.processmanager.configuration.configmanager.converter;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.ITaskSpacePresetConstants;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.instance.PresetPackage;

public class PresetConverterFactory implements ITaskSpacePresetConstants
{
	public static IActionPresetItemConverter createPresetConverter(String toAppName, PresetPackage[] packages) 
			throws ConfigServiceException, PresetServiceException
	{
		IActionPresetItemConverter converter = new ActionPresetItemConverter();
		converter.loadPresetItems(toAppName, packages);
		
		return converter;
	}

}
