/*
 * Plain holder with public fields that groups one preset package's config data, target ids, names,
 * scope type and scope values.
 */
package com.seldevia.imaging.processmanager.configuration.preset;

import java.util.HashMap;
import java.util.List;

public class PresetPackageInfo {
	public String configData;
	public List<String> targetIds;
	public String packageDefinitionName;
	public String presetpackageName;
	public String itemDefinitionsId;
	public String scope_type;
	public HashMap<String, String> scope_values;

}
