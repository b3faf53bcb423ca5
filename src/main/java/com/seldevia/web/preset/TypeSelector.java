package com.seldevia.web.preset;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.docbase.TypeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A selector specialized for types. Provides a globally defined list of types
 * based on the selector's super type.
 */
public class TypeSelector extends Selector implements IPresetConstants
{
	private String m_superType = null;

	private String[] m_excludeTypes = null;

	/**
	 * Creates a TypeSelector. Filters the set of all available types by the
	 * provided supertype and exclusion list.
	 */
	public TypeSelector(String superType, String[] excludeTypes, String configBasePath, String presetBasePath,
			String presetId, Context context)
	{
		super(configBasePath, presetBasePath, presetId, context);
		m_superType = superType;
		// A null exclusion list stays null; otherwise a copy is kept so later changes to the
		// caller's array do not affect this selector.
		m_excludeTypes = null;
		if (excludeTypes != null)
		{
			m_excludeTypes = new String[excludeTypes.length];
			if (excludeTypes.length > 0)
			{
				System.arraycopy(excludeTypes, 0, m_excludeTypes, 0, excludeTypes.length);
			}
		}
	}

	/**
	 * Creates a TypeSelector with no super type assignment or exclude list.
	 */
	public TypeSelector(String configBasePath, String presetBasePath, String presetId, Context context)
	{
		super(configBasePath, presetBasePath, presetId, context);
	}

	protected List<Entry> getSystemDefaultList()
	{
		try
		{
			return convertToEntry(TypeUtil.getTypeList(m_superType, m_excludeTypes));
		}
		catch (DfException e)
		{
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * This helper method assumes that the given XML string represents the body
	 * of the selection. Each selected type is looked up in the type list for the
	 * given super type and exclusions to obtain its description; types not found
	 * there use their name as the description.
	 */
	public static List<Entry> configDataToEntries(String configData, String superType, String[] excludeTypes)
	{
		try
		{
			List<Entry> entries = new ArrayList<Entry>();
			List<TypeUtil.TypeItem> description = TypeUtil.getTypeList(superType, excludeTypes);
			SelectionConfigDataParser parser = new SelectionConfigDataParser(configData);
			List<String> selection = parser.getSelection();
			for (String item : selection)
			{
				// A selected type that is missing from the filtered type list is still kept, with
				// its name used as its description.
				boolean discard = true;
				for (TypeUtil.TypeItem typeItem : description)
				{
					if (typeItem.getName().equals(item))
					{
						discard = false;
						entries.add(new Entry(typeItem.getName(), typeItem.getDescription()));
						break;
					}
				}
				if (discard)
				{
					entries.add(new Entry(item, item));
				}
			}
			return entries;
		}
		catch (DfException dfe)
		{
			throw new WrapperRuntimeException(dfe);
		}
	}

	private static List<Entry> convertToEntry(List<TypeUtil.TypeItem> typeItems)
	{
		List<Entry> entries = new ArrayList<Entry>();
		for (TypeUtil.TypeItem item : typeItems)
		{
			entries.add(new Entry(item.getName(), item.getDescription()));
		}
		return entries;
	}

}
