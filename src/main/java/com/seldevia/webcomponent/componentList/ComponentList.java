/*
 * Shows every configured component definition in one grid and the details of a chosen one in a
 * second grid. onInit builds the list: component ids are sorted, and each config element found for
 * an id becomes one row keyed "id.index". The element and its scope are kept in two lookup maps
 * under that key. Clicking an id reads those maps to fill the info grid and switches to the
 * "componentinfo" page; the list link returns to "start". Class, pages, params and NLS values are
 * resolved along the extends chain, while id, extends and desc come from the element itself.
 */
package com.seldevia.webcomponent.componentList;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.config.ConfigFile;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class ComponentList extends Component
{
    public static final String COMPLIST_GRID = "_complist_grid";
    public static final String COMPINFO_GRID = "_compinfo_grid";

    /**
     * Maps a row key such as "search.1" to its config element; filled by updateComponentList and
     * read by updateComponentInfo.
     */
    private HashMap m_hashCfgElementLookup;
    /**
     * Maps the same row keys to the scope string of that element.
     */
    private HashMap m_hashCfgScopeLookup;

    public ComponentList()
    {
        m_hashCfgElementLookup = new HashMap(23);
        m_hashCfgScopeLookup = new HashMap(23);
    }

    public void onInit(ArgumentList argumentlist)
    {
        super.onInit(argumentlist);

        getControl("_complist_grid", com.seldevia.web.form.control.databound.Datagrid.class);
        getControl("_compinfo_grid", com.seldevia.web.form.control.databound.Datagrid.class);
        // The info grid stays empty until a component id is clicked.
        updateComponentList();
    }

    /**
     * Counts component ids, not scoped elements, so it can be smaller than the number of rows in
     * the list grid.
     */
    public static int getNumberOfComponents()
    {
        return ConfigService.getPrimaryElementIds("component").length;
    }

    public void onClickCompId(Link link, ArgumentList argumentlist)
    {
        // compcfgid carries the row key from the list's first column, which is the key into both
        // lookup maps.
        String cfgid = argumentlist.get("compcfgid");
        updateComponentInfo(cfgid);
        setComponentPage("componentinfo");
    }

    public void onClickCompList(Link link, ArgumentList argumentlist)
    {
        setComponentPage("start");
    }

    private void updateComponentList()
    {
        String componentIds[] = ConfigService.getPrimaryElementIds("component");
        // Sorting orders rows by id; the elements under one id keep the order the config service
        // returns.
        Arrays.sort(componentIds);
        String columns[] = {
            "compcfgid", "compid", "compscope", "iscontainer", "isconfigurable", "compxml", "compxmlurl", "desc"
        };
        TableResultSet resultSet = new TableResultSet(columns);
        for(int i = 0; i < componentIds.length; i++)
        {
            String cpid;
            cpid = componentIds[i];
            // Elements and scopes are queried with the same selector, and index j of each array is
            // taken to describe the same definition.
            IConfigElement elements[] = ConfigService.getPrimaryElements((new StringBuilder()).append("component[id=").append(cpid).append("]").toString());
            String scopes[] = ConfigService.getPrimaryElementScopes((new StringBuilder()).append("component[id=").append(cpid).append("]").toString());
            for(int j = 0; j < elements.length; j++)
            {
                ArrayList row = new ArrayList(((Object []) (columns)).length);
                // For example, id "search" with two elements yields keys "search.0" and
                // "search.1".
                String cfgId = (new StringBuilder()).append(cpid).append(".").append(j).toString();
                m_hashCfgElementLookup.put(cfgId, elements[j]);
                m_hashCfgScopeLookup.put(cfgId, scopes[j]);
                String containerText;
                if(isContainer(elements[j]))
                    containerText = getString("MSG_YES");
                else
                    containerText = getString("MSG_NO");
                String configurableText;
                if(isConfigurable(elements[j]))
                    configurableText = getString("MSG_YES");
                else
                    configurableText = getString("MSG_NO");
                String filePath = getConfigFilePath(elements[j]);
                String fileUrl = getConfigFileUrl(elements[j]);
                // desc is read only from the element itself, and a missing value is shown as an
                // empty string.
                String desc = elements[j].getChildValue("desc");
                if(desc == null)
                    desc = "";
                row.add(cfgId);
                row.add(cpid);
                row.add(scopes[j]);
                row.add(containerText);
                row.add(configurableText);
                row.add(filePath);
                row.add(fileUrl);
                row.add(desc);
                resultSet.add(row);
            }

        }

        Datagrid table = (Datagrid)getControl("_complist_grid", com.seldevia.web.form.control.databound.Datagrid.class);
        table.getDataProvider().setResultSet(resultSet, null);
    }

    // Looks for the child element on the element itself, then along its chain of extended elements.
    private IConfigElement getApplicableChildElement(IConfigElement element, String childName)
    {
        IConfigElement child = null;
        IConfigElement current;
        // The first element in the chain that has the child wins, so an element's own child hides
        // one from the elements it extends; null when no element has it.
        for(current = element; current != null && child == null; current = ConfigService.getExtendedElement(current))
            child = current.getChildElement(childName);

        return child;
    }

    private String getApplicableChildElementValue(IConfigElement element, String childName)
    {
        String value = null;
        IConfigElement child = getApplicableChildElement(element, childName);
        if(child != null)
            value = child.getValue();
        return value;
    }

    private boolean isContainer(IConfigElement element)
    {
        boolean container = false;
        // A missing or empty class name counts as not a container.
        String className = getApplicableChildElementValue(element, "class");
        if(className != null && className.length() > 0)
            try
            {
                // Loading through Class.forName also initializes the class, so static initializers
                // of listed component classes run here.
                Class componentClass = Class.forName(className);
                if(Container.class.isAssignableFrom(componentClass))
                    container = true;
            }
            catch(NoClassDefFoundError error)
            {
                if(Trace.COMPONENT)
                    Trace.error(((Object) (this)), error.getMessage(), ((Throwable) (error)));
            }
            catch(ClassNotFoundException ignored) { }
        return container;
    }

    // A component is configurable if it has any child element beyond the standard ones.
    private boolean isConfigurable(IConfigElement element)
    {
        String standardNames[] = {
            "params", "class", "nlsclass", "nlsbundle", "pages", "helpcontextid", "contains", "desc"
        };
        HashSet standardNameSet = new HashSet(5);
        for(int i = 0; i < standardNames.length; i++)
            standardNameSet.add(standardNames[i]);

        boolean configurable = false;
        // Only the element's own children are checked, not inherited ones; the loop stops at the
        // first name outside the standard set.
        for(Iterator iterator = element.getChildElements(); iterator.hasNext();)
        {
            IConfigElement child = (IConfigElement)iterator.next();
            if(!standardNameSet.contains(child.getName()))
            {
                configurable = true;
                break;
            }
        }

        return configurable;
    }

    private void addParameterRows(TableResultSet resultSet, IConfigElement element)
    {
        IConfigElement params = getApplicableChildElement(element, "params");
        String label = getString("MSG_PARAMS");
        if(params != null)
        {
            // i marks the first param so the label appears once and later rows leave the first
            // column blank, grouping them under one heading.
            int i = 0;
            for(Iterator iterator = params.getChildElements("param"); iterator.hasNext();)
            {
                IConfigElement param = (IConfigElement)iterator.next();
                String paramText = param.getAttributeValue("name");
                String required = param.getAttributeValue("required");
                // For example, name "objectId" with required "TRUE" gives "objectId(required)";
                // any other value gives "(optional)", and no attribute gives no suffix.
                if(required != null)
                    paramText = (new StringBuilder()).append(paramText).append(required.equalsIgnoreCase("true") ? "(required)" : "(optional)").toString();
                if(i == 0)
                    resultSet.add(new String[] {
                        label, paramText
                    });
                else
                    resultSet.add(new String[] {
                        "", paramText
                    });
                i++;
            }

        }
    }

    private void addPageRows(TableResultSet resultSet, IConfigElement element)
    {
        IConfigElement pages = getApplicableChildElement(element, "pages");
        String label = getString("MSG_PAGES");
        if(pages != null)
        {
            int i = 0;
            // Every child of pages is listed as name:value, so a child "start" with value
            // "/x/start.jsp" shows "start:/x/start.jsp".
            for(Iterator iterator = pages.getChildElements(); iterator.hasNext();)
            {
                IConfigElement page = (IConfigElement)iterator.next();
                String pageText = (new StringBuilder()).append(page.getName()).append(":").append(page.getValue()).toString();
                if(i == 0)
                    resultSet.add(new String[] {
                        label, pageText
                    });
                else
                    resultSet.add(new String[] {
                        "", pageText
                    });
                i++;
            }

        }
    }

    private void addRow(TableResultSet resultSet, IConfigElement element, String labelId, String childName)
    {
        String value = getApplicableChildElementValue(element, childName);
        // Missing or empty values add no row, unlike the scope, file and description rows, which
        // are always added.
        if(value != null && value.length() > 0)
            resultSet.add(new String[] {
                getString(labelId), value
            });
    }

    private void addRowFromAttribute(TableResultSet resultSet, IConfigElement element, String labelId, String attributeName)
    {
        // Attributes are read only from the element itself, not along the extends chain.
        String value = element.getAttributeValue(attributeName);
        if(value != null && value.length() > 0)
            resultSet.add(new String[] {
                getString(labelId), value
            });
    }

    private void updateComponentInfo(String cfgId)
    {
        // cfgId must be a key stored by updateComponentList, because the element and scope come
        // only from those maps.
        IConfigElement element = (IConfigElement)m_hashCfgElementLookup.get(cfgId);
        String columns[] = {
            "propname", "propvalue"
        };
        TableResultSet resultSet = new TableResultSet(columns);
        // The order of these calls is the order in which properties appear in the info grid.
        addRowFromAttribute(resultSet, element, "MSG_COMPONENT_ID", "id");
        resultSet.add(new String[] {
            getString("MSG_SCOPES"), (String)m_hashCfgScopeLookup.get(cfgId)
        });
        addRowFromAttribute(resultSet, element, "MSG_EXTENDS", "extends");
        resultSet.add(new String[] {
            getString("MSG_XML_FILE"), getConfigFilePath(element)
        });
        addPageRows(resultSet, element);
        addRow(resultSet, element, "MSG_NLSCLASS", "nlsclass");
        addRow(resultSet, element, "MSG_NLSBUNDLE", "nlsbundle");
        addParameterRows(resultSet, element);
        if(isContainer(element))
            resultSet.add(new String[] {
                getString("MSG_ISCONTAINER"), getString("MSG_YES")
            });
        else
            resultSet.add(new String[] {
                getString("MSG_ISCONTAINER"), getString("MSG_NO")
            });
        if(isConfigurable(element))
            resultSet.add(new String[] {
                getString("MSG_ISCONFIGURABLE"), getString("MSG_YES")
            });
        else
            resultSet.add(new String[] {
                getString("MSG_ISCONFIGURABLE"), getString("MSG_NO")
            });
        addRow(resultSet, element, "MSG_CLASS", "class");
        // Unlike the list grid, desc is not replaced by an empty string here when it is absent.
        String desc = element.getChildValue("desc");
        resultSet.add(new String[] {
            getString("MSG_DESCRIPTION"), desc
        });
        Datagrid table = (Datagrid)getControl("_compinfo_grid", com.seldevia.web.form.control.databound.Datagrid.class);
        table.getDataProvider().setResultSet(resultSet, null);
    }

    private String getConfigFilePath(IConfigElement element)
    {
        // Backslashes become slashes so the path can be compared with the normalized web root in
        // getConfigFileUrl.
        return getConfigFile(element).getPathName().replace('\\', '/');
    }

    // Turns a config file path under the web application root into a URL relative to the base URL.
    private String getConfigFileUrl(IConfigElement element)
    {
        // getRealPath may return null when the application is not expanded on disk; the empty root
        // then matches every path at index 0, so the whole file path is appended to the base URL.
        String realPath = getPageContext().getServletContext().getRealPath("");
        String rootPath;
        if(realPath != null)
            rootPath = realPath.replace('\\', '/');
        else
            rootPath = "";
        String filePath = getConfigFilePath(element);
        String url = filePath;
        // For example, root "/srv/app" and file "/srv/app/config/x.xml" give base URL plus
        // "/config/x.xml"; a file outside the root keeps its plain path.
        if(filePath.indexOf(rootPath) == 0)
        {
            String relativePath = filePath.substring(rootPath.length());
            url = (new StringBuilder()).append(getBaseUrl()).append(relativePath).toString();
        }

        return url;
    }

    private ConfigFile getConfigFile(IConfigElement element)
    {
        ConfigFile file = null;
        // Walks up the parents until the nearest ConfigFile; null when no ancestor is one.
        for(IConfigElement current = element; file == null && current != null; current = current.getParent())
            if(current instanceof ConfigFile)
                file = (ConfigFile)current;

        return file;
    }
}
