package com.seldevia.web.form.common;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Session-scoped service that lets a breadcrumb trail display either the absolute path or a path
 * relative to a root component. To use the relative path display:<br>
 *     1) The root component implements IRelativeRoot.<br>
 *     2) Components showing a relative path implement INavigationContainer, IVDMList or IDocList,
 *        and ISupportsRelativeBreadcrumb to provide the path part to ignore.<br>
 *     3) updateOnSetComponentJump() is called right before jumping to another component and
 *        updateOnBreadcrumbRender() when the breadcrumb is rendered.<br>
 *     4) transformBreadcrumbPath() transforms each path entry and shouldRefreshBrowserTree()
 *        tells whether the browser tree has to be refreshed.<br>
 *     5) The configuration value breadcrumbserviceconfig.enablerelativepath enables the feature.
 */
public class BreadcrumbService implements Serializable {

    /**
     * Returns the single instance stored in the session state, creating and storing it on first
     * use. The key must match BREADCRUMB_SERVICE_PARAM.
     */
    public static BreadcrumbService getBreadcrumbService()
    {
        BreadcrumbService breadcrumbService = null;
        Object service = SessionState
            .getAttribute("__breadcrumbServiceParam");
        if(service != null)
        {
            // The cast throws ClassCastException if another object was stored under this key.
            breadcrumbService = (BreadcrumbService)service;
        } else
        {
            breadcrumbService = new BreadcrumbService();
            SessionState.setAttribute("__breadcrumbServiceParam",
                breadcrumbService);
        }
        return breadcrumbService;
    }

    /**
     * Updates the state right before a component jump.
     * @param component component initiating the jump
     */
    public void updateOnSetComponentJump(Component component)
    {
        if(isRelativePathEnabled())
        {
            updateStateBeforeJump(component);
        } else
        {
            setModeToAbsolute();
        }
        // Jump and render calls are expected to alternate. This pair of flags records which call
        // came last, and updateStateBeforeJump and updateStateAfterJump read them.
        m_bExpectingBreadcrumbRender = true;
        m_bExpectingJump = false;
    }

    /**
     * Updates the state when the breadcrumb is rendered.
     * @param component component rendering the breadcrumb
     */
    public void updateOnBreadcrumbRender(Component component)
    {
        if(isRelativePathEnabled())
        {
            updateStateAfterJump(component);
        } else
        {
            setModeToAbsolute();
        }
        m_bExpectingBreadcrumbRender = false;
        m_bExpectingJump = true;
    }

    /**
     * Switches to absolute mode, or back to the default mode.
     */
    public void toggleBreadcrumbAbsoluteMode(boolean setAbsolute)
    {
        if(isRelativePathEnabled())
        {
            // Leaving absolute mode restores the mode chosen when the last root jump was recorded.
            // Without a root jump, that mode is ABSOLUTE.
            if(setAbsolute)
                m_mode = BreadcrumbMode.ABSOLUTE;
            else
                m_mode = m_defaultMode;
        } else
        {
            setModeToAbsolute();
        }
    }

    /**
     * Resets the state to absolute mode and requests a browser tree refresh.
     */
    public void setModeToAbsolute()
    {
        // Unlike resetToRootState, this also sets m_requestJumpToAbsolute, which stops the next
        // jump from a root from switching back to relative mode.
        m_requestJumpToAbsolute = true;
        m_mode = BreadcrumbMode.ABSOLUTE;
        m_defaultMode = m_mode;
        m_refreshBrowserTree = true;
        m_rootComponentId = null;
        m_rootComponentLabel = null;
        m_rootComponentArgList = null;
        m_pathToIgnore = null;
        m_bExpectingBreadcrumbRender = false;
        m_bExpectingJump = false;
        m_navigateTo = ComponentCategory.UNKNOWN;
        m_navigateFrom = ComponentCategory.UNKNOWN;
        if(Trace.BREADCRUMBSERVICE)
        {
            Trace
                .println("Breadcrumb service mode has been set to absolute. And the refresh browser tree flag has been set to true."
                );
        }
    }

    public BreadcrumbMode getMode()
    {
        return m_mode;
    }

    /**
     * @return true if browser tree pane has to be refreshed.
     */
    public boolean shouldRefreshBrowserTree()
    {
        if(Trace.BREADCRUMBSERVICE)
        {
            Trace.println((new StringBuilder())
                .append("Breadcrumb service mode is ")
                .append(m_mode.toString()).toString());
            Trace.println((new StringBuilder())
                .append("Refresh browser tree flag = ")
                .append(m_refreshBrowserTree).toString());
        }
        // Absolute mode always requests a refresh. The stored flag matters only in relative mode.
        return m_mode == BreadcrumbMode.ABSOLUTE ? true : m_refreshBrowserTree;
    }

    /**
     * Transforms the path from absolute to relative when in relative mode.
     * @param path is a breadcrumb path.
     */
    public String transformBreadcrumbPath(String path)
    {
        String breadcrumbPath = path;
        if(m_mode == BreadcrumbMode.RELATIVE)
        {
            StringBuffer buf = new StringBuffer(128);
            // The root label replaces everything in front of the ignored part. For example, with
            // label "Home", path "Cabinet/A/B/C" and path to ignore "Cabinet/A", the result is
            // "Home/B/C". If the label is null, StringBuffer appends the text "null".
            buf.append(m_rootComponentLabel);
            if(m_pathToIgnore != null && m_pathToIgnore.length() > 0
                && path.indexOf(m_pathToIgnore) != -1)
            {
                // Only the first occurrence of the ignored part is cut. Any text before that
                // occurrence is dropped as well.
                buf.append(path.substring(path.indexOf(m_pathToIgnore)
                    + m_pathToIgnore.length()));
            } else
            {
                // Fallback: only the first path segment is dropped, so "Cabinet/A" becomes label +
                // "/A". A path with no separator shows the label alone. A null path throws
                // NullPointerException here, in relative mode only.
                int index = path.indexOf("/");
                if(index != -1)
                    buf.append(path.substring(index));
            }
            breadcrumbPath = buf.toString();
        }
        if(Trace.BREADCRUMBSERVICE)
        {
            Trace.println((new StringBuilder())
                .append("Breadcrumb service mode is ")
                .append(m_mode.toString()).toString());
            Trace.println((new StringBuilder()).append("\tBreadcrumb path is ")
                .append(path).toString());
            Trace
                .println((new StringBuilder())
                    .append("\tPath to ignore is ").append(m_pathToIgnore)
                    .toString());
            Trace.println((new StringBuilder())
                .append("\tTransformed breadcrumb path is ").append(
                    breadcrumbPath).toString());
        }
        return breadcrumbPath;
    }

    public int getPathToIgnoreDepth()
    {
        int tokens = 0;
        if(m_mode == BreadcrumbMode.RELATIVE && m_pathToIgnore != null
            && m_pathToIgnore.length() > 0)
        {
            // Empty segments are not counted. For example, "/Cabinet/A/" has a depth of 2.
            StringTokenizer tokenizer = new StringTokenizer(m_pathToIgnore,
                "/");
            while(tokenizer.hasMoreTokens())
            {
                tokens++;
                tokenizer.nextToken();
            }
        }
        if(Trace.BREADCRUMBSERVICE)
        {
            Trace.println((new StringBuilder())
                .append("Path to ignore = ").append(m_pathToIgnore).append(
                    ", its depth = ").append(tokens).toString());
        }
        return tokens;
    }

    /**
     * Jumps back to the recorded root component and resets the state.
     * @param component component performing the jump
     */
    public void jumpToRootComponent(Component component)
    {
        // The highlight event uses m_rootComponentId, so it has to be built before the reset nulls
        // that field.
        ArgumentList clientArgs = new ArgumentList();
        clientArgs.add("ids", "");
        clientArgs.add("compId", m_rootComponentId);
        component.setClientEvent("onClickAbsolutePath", clientArgs);
        // The argument list is copied before resetToRootState clears m_rootComponentArgList. The
        // component id is also saved to a local for the same reason, so this order must be kept.
        ArgumentList jumpArgs = new ArgumentList(m_rootComponentArgList);
        String componentName = m_rootComponentId;
        // After the reset the mode is absolute and no root is recorded. A new relative session
        // starts only when a root component initiates a later jump.
        resetToRootState();
        component.setComponentJump(componentName, jumpArgs, component
            .getContext());
        if(Trace.BREADCRUMBSERVICE)
        {
            Trace.println("BreadcrumbService - jumping to root component");
            Trace.println((new StringBuilder())
                .append("\tComponent Id = ").append(componentName).toString());
            Trace.println((new StringBuilder())
                .append("\tArgument list = ").append(jumpArgs.toString())
                .toString());
        }
    }

    /**
     * This method should be called before jump. It records the root component's Id, title, argumentList
     * @param srcComponent is the component which initiates jump.
     */
    private void updateStateBeforeJump(Component srcComponent)
    {
        // A root that has just requested absolute mode does not start a new relative session on
        // this jump. The request flag is consumed in the next step whichever branch runs.
        if(getComponentCategory(srcComponent) == ComponentCategory.ROOT
            && !m_requestJumpToAbsolute)
        {
            m_mode = BreadcrumbMode.RELATIVE;
            m_defaultMode = m_mode;
            m_navigateFrom = ComponentCategory.ROOT;
            // A ROOT category always implies IRelativeRoot, given how getComponentCategory works,
            // so this cast cannot fail. The check only guards the cast.
            if(srcComponent instanceof IRelativeRoot)
            {
                IRelativeRoot root = (IRelativeRoot)srcComponent;
                IRelativeRoot.Info rootInfo = root.getBreadcrumbInfo();
                m_rootComponentId = rootInfo.getComponentId();
                m_rootComponentLabel = rootInfo.getComponentLabel();
                m_rootComponentArgList = rootInfo.getArgumentList();
            }
        } else
        if(m_mode == BreadcrumbMode.RELATIVE && !m_bExpectingBreadcrumbRender)
        {
            m_navigateFrom = getComponentCategory(srcComponent);
        }
        m_requestJumpToAbsolute = false;
        if(Trace.BREADCRUMBSERVICE)
        {
            Trace
                .println("After updateStateBeforeJump, BreadcrumbService has the following:\n"
                );
            Trace.println((new StringBuilder())
                .append("\tRoot component Id = ").append(m_rootComponentId)
                .toString());
            Trace.println((new StringBuilder())
                .append("\tRoot component title = ").append(m_rootComponentLabel
                ).toString());
            Trace.println("\tRoot component argument list = ");
            if(m_rootComponentArgList != null)
                Trace.println((new StringBuilder()).append("\t\t").append(
                    m_rootComponentArgList.toString()).toString());
            else
                Trace.println("\t\tnull argument list.");
            Trace.println((new StringBuilder())
                .append("\tPath to ignore = ").append(m_pathToIgnore)
                .toString());
            Trace.println((new StringBuilder())
                .append("\tRefresh browser tree flag = ").append(
                    m_refreshBrowserTree).toString());
        }
    }

    /**
     * This is called after a jump. It looks up the command for the navigation from one component
     * category to another in s_navigationLogic and executes it.
     * @param targetComponent is the component where jump targets to.
     */
    private void updateStateAfterJump(Component targetComponent)
    {
        if(m_mode == BreadcrumbMode.RELATIVE)
        {
            // A render following a render, with no jump recorded in between, chains from the
            // previous target. The last target becomes the new source, so the next table lookup
            // uses the right row.
            if(m_bExpectingJump)
            {
                // The value carried over here was set by the previous render, so its category
                // becomes the row for this lookup.
                m_navigateFrom = m_navigateTo;
            }
            m_navigateTo = getComponentCategory(targetComponent);
            // Both categories come from getComponentCategory, which yields only the five enum
            // values, so the ordinals always fall within the 5x5 table.
            int command = s_navigationLogic[m_navigateFrom.ordinal()][m_navigateTo
                .ordinal()];
            execute(command, targetComponent);
        }
        if(Trace.BREADCRUMBSERVICE)
        {
            Trace
                .println("After updateStateAfterJump, BreadcrumbService has the following:\n"
                );
            Trace.println((new StringBuilder())
                .append("\tRoot component Id = ").append(m_rootComponentId)
                .toString());
            Trace.println((new StringBuilder())
                .append("\tRoot component title = ").append(m_rootComponentLabel
                ).toString());
            Trace.println("\tRoot component argument list = ");
            if(m_rootComponentArgList != null)
                Trace.println((new StringBuilder()).append("\t\t").append(
                    m_rootComponentArgList.toString()).toString());
            else
                Trace.println("\t\tnull argument list.");
            Trace.println((new StringBuilder())
                .append("\tPath to ignore = ").append(m_pathToIgnore)
                .toString());
            Trace.println((new StringBuilder())
                .append("\tRefresh browser tree flag = ").append(
                    m_refreshBrowserTree).toString());
        }
    }

    /**
     * This method executes according to the command passed in. 
     * @param command is a combination of constants such as NO_OP, GET_PATH_TO_IGNORE, REFRESH_BROWSER_TREE, DONT_REFRESH_BROWSER_TREE
     *                and HIGHLIGHT_ROOT_COMP_NODE. The constants can be combined by plus sign so that command can take multiple execution
     *                options.
     * @param targetComponent is the component where jump targets to.
     */
    private void execute(int command, Component targetComponent)
    {
        if((command & GET_PATH_TO_IGNORE) == GET_PATH_TO_IGNORE
            && (targetComponent instanceof ISupportsRelativeBreadcrumb))
        {
            ISupportsRelativeBreadcrumb comp = (ISupportsRelativeBreadcrumb)targetComponent;
            m_pathToIgnore = comp.getPathToIgnore();
        }
        // If a command carries both REFRESH and DONT_REFRESH, the later check wins and leaves the
        // flag false. No table entry combines them.
        if((command & REFRESH_BROWSER_TREE) == REFRESH_BROWSER_TREE)
            setRefreshBrowserTree(true);
        if((command & DONT_REFRESH_BROWSER_TREE) == DONT_REFRESH_BROWSER_TREE)
            setRefreshBrowserTree(false);
        // This fires a client event that highlights the root node in the tree. If no root was
        // recorded, compId is null.
        if((command & HIGHLIGHT_ROOT_COMP_NODE) == HIGHLIGHT_ROOT_COMP_NODE)
        {
            ArgumentList clientArgs = new ArgumentList();
            clientArgs.add("ids", "");
            clientArgs.add("compId", m_rootComponentId);
            targetComponent.setClientEvent("onClickAbsolutePath", clientArgs);
        }
    }

    private void setRefreshBrowserTree(boolean updateBrowserTree)
    {
        m_refreshBrowserTree = updateBrowserTree;
        if(Trace.BREADCRUMBSERVICE)
            Trace.println((new StringBuilder())
                .append("Refresh browser tree flag has been set to ").append(
                    m_refreshBrowserTree).toString());
    }

    /**
     * This method uses the implemented interfaces to determine the category to which the component belongs.
     */
    private ComponentCategory getComponentCategory(Component component)
    {
        // The first matching interface wins, in the order ROOT, NAV_CONTAINER, VDM_LIST, DOC_LIST.
        // A component that implements several interfaces gets the earliest one in that order.
        ComponentCategory category = ComponentCategory.UNKNOWN;
        if(component instanceof IRelativeRoot)
            category = ComponentCategory.ROOT;
        else
        if(component instanceof INavigationContainer)
            category = ComponentCategory.NAV_CONTAINER;
        else
        if(component instanceof IVDMList)
            category = ComponentCategory.VDM_LIST;
        else
        if(component instanceof IDocList)
            category = ComponentCategory.DOC_LIST;
        else
            category = ComponentCategory.UNKNOWN;
        return category;
    }

    /**
     * This method looks up the configuration to find out whether the relative path is enabled 
     * (according to the attribute breadcrumbserviceconfig.enablerelativepath).
     * @return true if enabled; false otherwise
     */
    private boolean isRelativePathEnabled()
    {
        boolean retVal = false;
        // The configuration is read once and then cached for the life of this session object. A
        // missing value counts as disabled.
        if(m_relativePathEnabled == null)
        {
            IConfigLookup lookup = ConfigService.getConfigLookup();
            Context context = Context.getApplicationContext();
            Boolean config = lookup
                .lookupBoolean("breadcrumbserviceconfig.enablerelativepath",
                    context);
            if(config != null)
                m_relativePathEnabled = config;
            else
                m_relativePathEnabled = Boolean.FALSE;
        }
        retVal = m_relativePathEnabled.booleanValue();
        if(Trace.BREADCRUMBSERVICE)
        {
            if(retVal)
                Trace.println("Relative path breadcrumb is enabled.");
            else
                Trace.println("Relative path breadcrumb is not enabled.");
        }
        return retVal;
    }

    private void resetToRootState()
    {
        m_mode = BreadcrumbMode.ABSOLUTE;
        m_defaultMode = m_mode;
        m_refreshBrowserTree = true;
        m_rootComponentId = null;
        m_rootComponentLabel = null;
        m_rootComponentArgList = null;
        m_pathToIgnore = null;
        m_bExpectingBreadcrumbRender = false;
        m_bExpectingJump = false;
        m_navigateTo = ComponentCategory.UNKNOWN;
        m_navigateFrom = ComponentCategory.UNKNOWN;
    }

    private String m_rootComponentId = null;
    private String m_rootComponentLabel = null;
    private ArgumentList m_rootComponentArgList = null;
    private String m_pathToIgnore = null;
    private boolean m_refreshBrowserTree = true;
    private BreadcrumbMode m_mode = BreadcrumbMode.ABSOLUTE;
    private boolean m_requestJumpToAbsolute;
    private boolean m_bExpectingBreadcrumbRender;
    private boolean m_bExpectingJump;
    private ComponentCategory m_navigateFrom = ComponentCategory.UNKNOWN;
    private ComponentCategory m_navigateTo = ComponentCategory.UNKNOWN;
    private Boolean m_relativePathEnabled;
    private BreadcrumbMode m_defaultMode = m_mode;
    private static final String BREADCRUMB_SERVICE_PARAM = "__breadcrumbServiceParam";
    private static final String BREADCRUMB_SEPARATOR = "/";
    private static final String ENABLE_RELATIVE_PATH = "breadcrumbserviceconfig.enablerelativepath";
    private static int NO_OP;
    private static int GET_PATH_TO_IGNORE;
    private static int REFRESH_BROWSER_TREE;
    private static int DONT_REFRESH_BROWSER_TREE;
    private static int HIGHLIGHT_ROOT_COMP_NODE;
    // Commands indexed by [navigate from][navigate to] component category ordinal
    private static int s_navigationLogic[][];

    static 
    {
        // The flags are distinct bits (1, 16, 256, 4096), so a sum such as 16 + 4096 = 4112 equals
        // their bitwise OR, and execute() can test each flag with a mask.
        NO_OP = 0;
        GET_PATH_TO_IGNORE = 1;
        REFRESH_BROWSER_TREE = 16;
        DONT_REFRESH_BROWSER_TREE = 256;
        HIGHLIGHT_ROOT_COMP_NODE = 4096;
        // Rows are indexed by the category navigated from and columns by the category navigated
        // to, both in ComponentCategory ordinal order (ROOT, DOC_LIST, VDM_LIST, NAV_CONTAINER,
        // UNKNOWN). Reordering that enum silently remaps every command. For example, ROOT to
        // VDM_LIST gives 1 + 16 = 17: fetch the path to ignore and refresh the tree.
        s_navigationLogic = (new int[][] {
            {
                NO_OP, GET_PATH_TO_IGNORE + DONT_REFRESH_BROWSER_TREE, GET_PATH_TO_IGNORE + REFRESH_BROWSER_TREE, GET_PATH_TO_IGNORE + DONT_REFRESH_BROWSER_TREE, NO_OP
            }, {
                REFRESH_BROWSER_TREE + HIGHLIGHT_ROOT_COMP_NODE, DONT_REFRESH_BROWSER_TREE, REFRESH_BROWSER_TREE, DONT_REFRESH_BROWSER_TREE, NO_OP
            }, {
                REFRESH_BROWSER_TREE + HIGHLIGHT_ROOT_COMP_NODE, REFRESH_BROWSER_TREE + HIGHLIGHT_ROOT_COMP_NODE, REFRESH_BROWSER_TREE, REFRESH_BROWSER_TREE, NO_OP
            }, {
                REFRESH_BROWSER_TREE + HIGHLIGHT_ROOT_COMP_NODE, REFRESH_BROWSER_TREE + HIGHLIGHT_ROOT_COMP_NODE, REFRESH_BROWSER_TREE, DONT_REFRESH_BROWSER_TREE, NO_OP
            }, {
                NO_OP, NO_OP, NO_OP, NO_OP, NO_OP
            }
        });
    }


    public static enum BreadcrumbMode{
    	ABSOLUTE, 
    	RELATIVE;
        private final String m_strModes[] = {
            "absolute", "relative"
        };

    	@Override
    	public String toString()
    	{
    		// The array order must match the constant order: absolute, relative.
    		return m_strModes[ordinal()];
    	}

	}

	private static enum ComponentCategory{ ROOT, 
	   DOC_LIST, 
	   VDM_LIST, 
	   NAV_CONTAINER, 
	   UNKNOWN
    }

	/**
     * Implemented by the root component to enable the relative path on the breadcrumb trail.
     */
    public static interface IRelativeRoot
    {

        /**
         * This method should return breadcrumb information (jump Id, label and jump arguments) for breadcrumb trail.
         * @return information object used for breadcrumb trail
         */
        public abstract Info getBreadcrumbInfo();
        
        public static class Info
        {
            private String m_componentId = null;
            private String m_componentLabel = null;
            private ArgumentList m_arguments = null;

            /**
             * Constructor
             * @param componentId is the id of the root component to jump to
             * @param componentLabel is for rendering in breadcrumb
             * @param arguments for jump
             */
            public Info(String componentId, String componentLabel, ArgumentList arguments) 
            {
                m_componentId = componentId;
                m_componentLabel = componentLabel;
                m_arguments = arguments;
            }
            
            public String getComponentId()
            {
                return m_componentId;
            }
            
            public String getComponentLabel()
            {
                return m_componentLabel;
            }
            
            public ArgumentList getArgumentList()
            {
                return m_arguments;
            }
        }
    }
    
	/** 
	 * Marker interfaces that determine the component category for relative breadcrumb navigation.
	 */
	public static interface INavigationContainer {
	}
        
	public static interface IVDMList{
	}
        
	public static interface IDocList{
	}
        	
}
