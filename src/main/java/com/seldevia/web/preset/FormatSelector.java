/*
 * Supplies format entries for a preset selector. The system default list holds every format from
 * FormatService, and static helpers turn stored selection config data into entries and read its
 * allow_nocontent_entry setting. DfException from the format service is rethrown as
 * WrapperRuntimeException.
 */
package com.seldevia.web.preset;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.docbase.FormatService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FormatSelector extends Selector
{
    public FormatSelector(String configBasePathIn, String presetIdIn, Context context)
    {
        super(configBasePathIn, null, presetIdIn, context);
    }

    protected List<Entry> getSystemDefaultList()
    {
        try
        {
            return convertToEntry(FormatService.getInstance().getFormats(false));
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    public String getAllowNoContentNode()
    {
        // Base "a" with preset "p" gives "a.preset_item[id=p].allow_nocontent_entry".
        String path = getConfigBasePath() + ".preset_item[id=" + getPresetId() + "]." + "allow_nocontent_entry";
        Context context = getContext();
        // An empty Context is used when none was set.
        if (getContext() == null)
        {
            context = new Context();
        }
        return ConfigService.getConfigLookup().lookupString(path, context);
    }

    public static String configDataToAllowNoContentSetting(String configData)
    {
        SelectionConfigDataParser parser = new SelectionConfigDataParser(configData);
        return parser.getNodeValue("allow_nocontent_entry");
    }

    /**
     * Keeps the order of the selection. Each name is matched by exact name against the full format
     * list, and the first match supplies the description.
     */
    public static List<Entry> configDataToEntries(String configData)
    {
        try
        {
            List<Entry> result = new ArrayList<Entry>();
            List formatItems = FormatService.getInstance().getFormats(false);
            for (Iterator nameIterator = new SelectionConfigDataParser(configData).getSelection().iterator(); nameIterator.hasNext();)
            {
                String nameString = (String)nameIterator.next();
                boolean found = false;
                for (Iterator formatIterator = formatItems.iterator(); formatIterator.hasNext();)
                {
                    FormatService.FormatItem item = (FormatService.FormatItem)formatIterator.next();
                    if (item.getName().equals(nameString))
                    {
                        result.add(new Entry(item.getName(), item.getDescription()));
                        found = true;
                        break;
                    }
                }
                // unknown formats keep their name as description
                if (!found)
                    result.add(new Entry(nameString, nameString));
            }

            return result;
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Keeps the order of the list from FormatService, copying each item's name and description.
     */
    private static List<Entry> convertToEntry(List formats)
    {
        List<Entry> entryList = new ArrayList<Entry>();
        FormatService.FormatItem item;
        for (Iterator iter = formats.iterator(); iter.hasNext(); entryList.add(new Entry(item.getName(), item.getDescription())))
            item = (FormatService.FormatItem)iter.next();

        return entryList;
    }

    private static final String ALLOW_NO_CONTENT_ELEMENT = "allow_nocontent_entry";
}
