/*
 * Contract for turning an application's preset packages into configuration elements:
 * loadPresetItems fills the converter, after which getConvertedElements returns the result.
 */
package com.seldevia.imaging.processmanager.configuration.configmanager.converter;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.List;

public interface IActionPresetItemConverter
{
	public List<IConfigElement> getConvertedElements() throws ConfigServiceException;

	void loadPresetItems(String toAppName, PresetPackage[] packages)
			throws ConfigServiceException, PresetServiceException;

}
