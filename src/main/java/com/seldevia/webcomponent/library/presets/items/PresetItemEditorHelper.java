/*
 * Shared support for preset item editors: it reads the item's preset_item_definition configuration
 * (definition id, package definition name and one or more binding definitions, each with target
 * ids), finds the enclosing preset editor container, tracks duplicate entry descriptions and
 * escapes user text for DQL LIKE prefix matches. Editors construct it with their component and
 * must call readConfig before the getters, since the ids and the binding list are only filled
 * there. Duplicate tracking uses two maps as sets: every description seen since the last
 * updateDuplicateDescriptions, and those seen more than once, which this class never clears.
 */
package com.seldevia.webcomponent.library.presets.items;

import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.preset.Entry;
import com.seldevia.webcomponent.library.presets.IPresetEditorContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class PresetItemEditorHelper
{
    /**
     * May be null, in which case readConfig(String) looks the element up globally by name.
     */
    private Component m_component = null;
    private String m_packageDefinitionName = null;
    private String m_presetItemDefinitionId = null;
    private IPresetEditorContainer m_editorContainer = null;
    private List<ItemDataBindingDefinition> m_bindingDefinitions = new ArrayList<ItemDataBindingDefinition>();
    /**
     * Descriptions seen since the last updateDuplicateDescriptions; values are always null and the
     * keys act as a set.
     */
    private HashMap<String, String> m_entryDescriptions = new HashMap<String, String>();   
    /**
     * Descriptions seen at least twice; never cleared here, so marks build up over the helper's
     * life.
     */
    private HashMap<String, String> m_entryDuplicateDescriptions = new HashMap<String, String>();   

    private static final String PRESET_ITEM_DEF_ELEM = "preset_item_definition";
    private static final String ID_ELEM = "id";
    private static final String PACKAGE_DEF_NAME_ELEM = "package_definition_name";
    private static final String ITEMDATA_BINDING_DEFS_ELEMENT = "itemdata_binding_definitions";
    private static final String DEF_ELEM = "definition";
    private static final String TARGET_DEF_IDS_ELEM = "target_definition_ids";

    // constructors
    public PresetItemEditorHelper(Component component)
    {
        m_component = component;
    }

    public void readConfig()
    {
        // With a component set, the name argument is ignored.
        readConfig(null);
    }

    public void readConfig(String componentConfigName)
    {

        IConfigElement pkgDefConfig = null;
        if (m_component != null)
        {
            pkgDefConfig = m_component.lookupElement(PRESET_ITEM_DEF_ELEM);
        }
        else
        {
            // For example "myeditor" becomes "myeditor.preset_item_definition", looked up with a
            // fresh Context.
            String elementName = componentConfigName + "." + PRESET_ITEM_DEF_ELEM;
            pkgDefConfig = ConfigService.getConfigLookup().lookupElement(elementName, new Context());
        }

        if (pkgDefConfig == null)
          {
              throw new IllegalStateException(" component contains empty " + PRESET_ITEM_DEF_ELEM + " element");
          }

        // The id and package name may come back null; only the binding block below is checked for
        // presence.
        m_presetItemDefinitionId = pkgDefConfig.getChildValue(ID_ELEM);
        m_packageDefinitionName = pkgDefConfig.getChildValue(PACKAGE_DEF_NAME_ELEM);

        IConfigElement itemdBindingDefsElement = pkgDefConfig.getChildElement(ITEMDATA_BINDING_DEFS_ELEMENT);
          if (itemdBindingDefsElement == null)
          {
              throw new IllegalStateException(PRESET_ITEM_DEF_ELEM + " element contains empty " + ITEMDATA_BINDING_DEFS_ELEMENT + " element: " + pkgDefConfig.toString());
          }

        // Replaces any list built by an earlier call.
        m_bindingDefinitions = new ArrayList<ItemDataBindingDefinition>();
          Iterator children = itemdBindingDefsElement.getChildElements(DEF_ELEM);
          while (children.hasNext())
          {
              IConfigElement nodeElement = (IConfigElement) children.next();

            String bindingId = nodeElement.getChildValue(ID_ELEM);
            // Each definition needs a target_definition_ids child with at least one id; an empty
            // list throws below.
            Iterator defIdIter = nodeElement.getChildElement(TARGET_DEF_IDS_ELEM).getChildElements(ID_ELEM);

            List targetDefIds = new ArrayList();
            while (defIdIter.hasNext())
            {
                IConfigElement id = (IConfigElement) defIdIter.next();
                targetDefIds.add(id.getValue());
            }
            if (targetDefIds.isEmpty())
            {
                throw new IllegalStateException(PRESET_ITEM_DEF_ELEM + " element contains empty " + TARGET_DEF_IDS_ELEM + " element: " + pkgDefConfig.toString());
            }

            m_bindingDefinitions.add(new ItemDataBindingDefinition(bindingId, targetDefIds));

          }

          // At least one definition is required, which lets editors call get(0) on the list
          // without a size check.
          if (m_bindingDefinitions.isEmpty())
          {
              throw new IllegalStateException(PRESET_ITEM_DEF_ELEM + " element contains empty " + DEF_ELEM + " element: " + pkgDefConfig.toString());
          }
      }

    public String getPresetItemDefinitionId()
    {
        return m_presetItemDefinitionId;
    }

    public String getPackageDefinitionName()
    {
        return m_packageDefinitionName;

    }

    public List<ItemDataBindingDefinition> getItemDataBindingDefinitions()
    {
        // Returns the live list, not a copy.
        return m_bindingDefinitions;
    }

    public IPresetEditorContainer getPresetEditorContainer()
    {
        // Cached only once found; when the top form is not a container, null is returned and the
        // lookup repeats on the next call.
        if (m_editorContainer == null)
        {
            Form form = m_component.getTopForm();
            if (form instanceof IPresetEditorContainer)
            {
                m_editorContainer = (IPresetEditorContainer) form;
            }
        }
        return m_editorContainer;
    }

    /**
     * Adds the descriptions of the given entries to a master list of descriptions.  Any description that is already
     * in the master list is marked as a duplicate.
     * @param entries           list of entries (name, description) to be added to the master list of descriptions.
     */
    public void markDuplicateEntryDescriptions(List<Entry> entries)
    {
        for (Iterator<Entry> iterator = entries.iterator(); iterator.hasNext();)
        {
            Entry entry = iterator.next();
            String description = entry.getDescription();

            // Example: descriptions A, B, A mark A as duplicate at the third entry; a null
            // description is tracked like any other key.
            if (m_entryDescriptions.containsKey(description))
            {
                m_entryDuplicateDescriptions.put(description, null);
            }
            
            m_entryDescriptions.put(description, null);
        }
    }


    /**
     * Marks duplicate descriptions in the given list of entries.  Each entry whose description is a duplicate is
     * replaced by an entry whose description has the entry name appended in parentheses.
     */
    public void updateDuplicateDescriptions(List<Entry> entries)
    {
        markDuplicateEntryDescriptions(entries);

        // Skips the rewrite pass when no description has been marked.
        if (!m_entryDuplicateDescriptions.isEmpty())
        {
            ListIterator<Entry> iter = entries.listIterator();
            while (iter.hasNext())
            {
                Entry entry = iter.next();            
                String description = entry.getDescription();
                if (isDuplicateEntryDescription(description))
                {
                    String name = entry.getName();
                    // The entry is replaced in place through the list iterator, so ("pdf",
                    // "Acrobat") becomes ("pdf", "Acrobat (pdf)").
                    iter.set(new Entry(name, description + " " + "(" + name + ")"));
                }
            }
        }
        //free up memory
        m_entryDescriptions.clear();
    }


    /**
     * Determines whether the given description is a duplicate.
     * @param description
     * @return true if the given description appears more than once.
     */
    public boolean isDuplicateEntryDescription(String description)
    {
        boolean isDuplicate = false;
        if (m_entryDuplicateDescriptions.containsKey(description))
        {
            isDuplicate = true;
        }
        return isDuplicate;
    }
    
    /**
     * Builds a quoted value to be used with a LIKE query criterion.
     * The LIKE wildcards % and _ and the backslash are escaped with the backslash escape character \,
     * single quotes are doubled.
     * 
     * @param value The string to be escaped
     * @return The quoted escaped string followed by a % wildcard and the escape clause
     */
    public static String getEscapedStartsWithQueryValue(String value)
    {
        char chars[] = value.toCharArray();
        StringBuffer stringBuffer = new StringBuffer(chars.length + 16);
        // The leading space and opening quote let the result follow "like" directly.
        stringBuffer.append(" '");
        for (int offset = 0; offset < chars.length; offset++)
        {
            // Each special character gets its escape prefix and is then appended itself; for
            // example "50%_A'B" becomes " '50\%\_A''B%' escape '\' ".
            switch (chars[offset])
            {
            default:
                // nop
                break;
            case 37: // '%'  LIKE % wild card
            case 95: // '_'  LIKE _ wild card
                stringBuffer.append('\\');
                break;
            case 39: // '''  string special character  
                stringBuffer.append('\'');
                break;
            case 92: // '\'
                stringBuffer.append('\\');
                break;
            }
            stringBuffer.append(chars[offset]);
        }
        // Closes with the trailing % wildcard for a prefix match and an escape clause naming the
        // backslash.
        stringBuffer.append("%' escape '\\' ");
        return stringBuffer.toString();
    }


    public static final class ItemDataBindingDefinition
      {
          String m_id;
          List<String> m_targetDefIds = null;

          public ItemDataBindingDefinition(String id, List<String> targetDefIds)
          {
              m_id = id;
              // Copies the given list so later changes by the caller do not alter the definition;
              // the getter returns this copy itself.
              m_targetDefIds = new ArrayList<String>(targetDefIds);         
          }

          public String getBindingDefinitionId()
          {
              return m_id;
          }

          public List<String> getTargetDefinitionIds()
          {
              return m_targetDefIds;
          }
      }

}
