package com.seldevia.web.test;

import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.preset.PresetUtils;
import com.seldevia.web.preset.WDKPresetServiceFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used by the IdIdentifierFunction to deal with presetpackaged objects.
 *
 * The format supported is:
 *  IdIdentifier(type=dmc_preset_package,name=object_name)
 *
 */
public class IdIdentifierPresetPackageProvider implements IIdIdentifierFunctionProvider
{
  private final static String FUNCTION_REGEX_PATTERN = "IdIdentifier\\(type=dmc_preset_package,name=(.*)\\)";
  private final static Pattern s_functionPattern = Pattern.compile(FUNCTION_REGEX_PATTERN);
  private final static int NAME_GROUP_NUMBER = 1;

	/**
	 * Get the object identifier defined by the IdIdentifier function.
	 * @param identifier the IdIdentifier function
	 * @return the object idetifier corresponding to that identifier
	 */
	public String getObjectId(String identifier)
	{
		String objectId = null;

		// see if the function identifier matches the pattern
		Matcher matcher = s_functionPattern.matcher(identifier);
		// The name group is greedy and must match the whole identifier, so everything before the
		// final ")" is the package name.
		if (matcher.matches())
		{
			// get the package name
			String name = matcher.group(NAME_GROUP_NUMBER);

			// get the object id
			PresetService presetService = WDKPresetServiceFactory.getPresetService();
			try
			{
				IDfId id = presetService.getPresetPackageByName(name).getObjectId();
				objectId = id.toString();
			}
			catch (PresetServiceException e)
			{
				throw new TestCaseError("Error determining object id defined by IdIdentifier function: "+identifier, e);
			}
		}
		else
		{
			// let the sysobject provider deal with the identifier
			IdIdentifierSysObjectProvider provider = new IdIdentifierSysObjectProvider();
			// Other forms of the function are passed to the sysobject provider.
			objectId = provider.getObjectId(identifier);
		}

		return objectId;
	}

	/**
	 * Get the IdIdentifier function declaration used to represent the given object id.
	 * @param objectId the object id that is represented by the IdIdentifier function
	 * @return the IdIdentifier function declaration
	 */
	public String getFunctionDeclaration(String objectId)
	{
		StringBuffer function = new StringBuffer();
		String packageRepository = null;
		if(PresetUtils.isPresetsTurnedOn())
			packageRepository = PresetUtils.getPresetsRepository();
		
		// Only ids stored in the presets repository are treated as packages, and only when presets
		// are turned on.
		if((packageRepository != null) && (packageRepository.length() > 0) && (DocbaseUtils.getDocbaseNameFromId(objectId).equals(packageRepository)))
		{
			// get the package name
			PresetService presetService = WDKPresetServiceFactory.getPresetService();
			try
			{
				String name = presetService.getPresetPackageById(new DfId(objectId)).getName();
				function.append("IdIdentifier(type=dmc_preset_package,name=");
				function.append(name);
				function.append(")");
			}
			catch (PresetServiceException e)
			{
				// just continue on and see if we have anything yet from all the other way to interpret 
				// the objectId, this can be ignored.
			}
		}
		// Empty when presets are off, the id is in another repository, or the package lookup
		// failed.
		if (function.length() == 0)
			function.append(new IdIdentifierSysObjectProvider().getFunctionDeclaration(objectId));

		return function.toString();
	}
}
