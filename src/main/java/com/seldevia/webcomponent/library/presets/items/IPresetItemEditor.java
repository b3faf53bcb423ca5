/*
 * Preset item editor contract: item data, its text form, an update hook and a description.
 */
package com.seldevia.webcomponent.library.presets.items;

public interface IPresetItemEditor
{
    IPresetItemDataProvider.PresetItemData getPresetItemData();
	String getPresetItemDataAsString();
	void update();
	String getDescription(); 
}
