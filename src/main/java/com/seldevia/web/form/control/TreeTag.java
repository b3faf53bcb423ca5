/*
 * Copies tag attributes onto a Tree control and renders it as HTML rows of connector images,
 * optional icons and labels, together with a script block that registers a TreeConfig and defines
 * the tree's Expand, Collapse and Click functions. renderEnd is the entry point: it reads the
 * accessibility switches, builds the cached connector tags and style strings in setImages, and
 * then writes either the whole tree or, when the request carries EXPAND_TREE_ELEMENT_NAME, only
 * the focused node's subtree. A whole tree goes straight into the page, or into an iframe whose
 * page is served from a clone of this tag kept as a transient session attribute. renderTreeNode
 * recurses over visible children, passing down an indentation string and a last-sibling flag. The
 * per-render fields must be set by renderEnd before any body or node rendering runs.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Trace;
import com.seldevia.web.formext.control.cluster.ClusterTree;
import com.seldevia.web.formext.control.cluster.ClusterTreeTag;
import com.seldevia.web.formext.control.dragdrop.DragDropRegion;
import com.seldevia.web.formext.control.dragdrop.DragDropRegionTag;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.awt.Dimension;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * This is the taglib TreeTag.
 */
public class TreeTag extends StringInputControlTag implements Cloneable
{
	// Defaults
	private static final String STR_NODE_IMAGE_HEIGHT = "16";
	/**
	 * Fixed pixel size written on node icon images (status icons get only the height); connector
	 * images get only the height from STR_NODE_IMAGE_HEIGHT.
	 */
	private static final String STR_ICON_IMAGE_HEIGHT = "16";
	private static final String STR_ICON_IMAGE_WIDTH = "16";

	/**
	 * Image file names. These images will be retreived from the current theme
	 * collection.
	 */
	private static final String STR_I = "I.gif";
	private static final String STR_L = "L.gif";
	private static final String STR_L_MINUS = "Lminus.gif";
	private static final String STR_L_PLUS = "Lplus.gif";
	/**
	 * The load images appear only in the image arrays passed to TreeConfig by renderEventScript;
	 * server-rendered rows never use them.
	 */
	private static final String STR_L_LOAD = "Lload.gif";
	private static final String STR_T = "T.gif";
	private static final String STR_T_MINUS = "Tminus.gif";
	private static final String STR_T_PLUS = "Tplus.gif";
	private static final String STR_T_LOAD = "Tload.gif";
	private static final String STR_MINUS = "minus.gif";
	private static final String STR_PLUS = "plus.gif";
	private static final String STR_LOAD = "load.gif";
	private static final String STR_SPACE = "S.gif";
	/**
	 * The deactivated files are chosen by the get*Image methods when the tree is disabled, and the
	 * three minus ones are also used for an inactive node whose collapse connector gets no link.
	 */
	private static final String STR_I_DEACTIVATED = "IDeactivated.gif";
	private static final String STR_L_DEACTIVATED = "LDeactivated.gif";
	private static final String STR_L_MINUS_DEACTIVATED = "LminusDeactivated.gif";
	private static final String STR_L_PLUS_DEACTIVATED = "LplusDeactivated.gif";
	private static final String STR_T_DEACTIVATED = "TDeactivated.gif";
	private static final String STR_T_MINUS_DEACTIVATED = "TminusDeactivated.gif";
	private static final String STR_T_PLUS_DEACTIVATED = "TplusDeactivated.gif";
	private static final String STR_MINUS_DEACTIVATED = "minusDeactivated.gif";
	private static final String STR_PLUS_DEACTIVATED = "plusDeactivated.gif";

	/**
	 * This prefix, is pre-pended to all image file names to obtain the absolute
	 * image path.
	 */
	private static final String STR_IMAGE_FOLDER = "images/tree/";

        /**
	 * Accessibility navigation icons
	 */
	private static final String TOTOPIMG = "images/accessibility/totop.gif";
	/**
	 * renderShortcut compares its image argument with TONEXTIMG to decide whether to add the level
	 * text, and the callers pass the same path as a literal, so a path change has to be made in
	 * both places.
	 */
	private static final String TONEXTIMG = "images/accessibility/tonext.gif";
	private static final String TOSELECTIONIMG = "images/accessibility/tosel.gif";
	private static final String TOBOTTOMIMG = "images/accessibility/tobottom.gif";
	private static final String BACKTOSELECTIONIMG = "images/accessibility/backtosel.gif";

	/**
	 * Selectors for renderStyle; any value other than STYLE_SELECTED or STYLE_DISABLED falls
	 * through to the normal branch.
	 */
	private static final int STYLE_SELECTED = 0;
	private static final int STYLE_NORMAL = 1;
	private static final int STYLE_DISABLED = 2;

	//property declarations
	private String m_strWidth = null;
	/**
	 * Every tag property stays null until its setter runs, and setControlProperties copies only
	 * non-null ones, so an attribute left out of the tag leaves the Tree's own value in place.
	 */
	private String m_strHeight = null;
	private String m_strNodeWidth = null;
	private String m_strNodeHeight = null;
	private Boolean m_bShowRoot = null;
	private Boolean m_bShowIcons = null;
	private Boolean m_bShowLines = null;
	private Boolean m_bCacheChildren = null;
	private String m_strNormalStyle = null;
	private String m_strSelectedStyle = null;
	private String m_strDisabledStyle = null;
	private String m_strNormalClass = null;
	private String m_strSelectedClass = null;
	private String m_strDisabledClass = null;
	private Boolean m_bFrameBorder = null;
	private String m_strFocusNode = null;
	private String m_strXIOffset = null;
	private String m_strYIOffset = null;
	private String m_strOnclick = null;
	private String m_strOnexpand = null;
	private String m_strOncollapse = null;
	private Boolean m_bMultiselect = null;
	private Integer m_multiselectDepth = null;
	/**
	 * Maps an image path to the URL the theme resolver returned for it and is filled by
	 * getImageUrl; release does not clear it, so entries last for the life of this tag instance.
	 */
	private Map m_themeImageUrls = new HashMap(19);
	private String m_strOndrop = null;
	private Boolean m_bDragEnabled = null;
	private Boolean m_bInlineRefresh = null;

	//default class names
	private static final String DEFAULT_NORMAL_CLASS = "defaultTreeNormalStyle";
	/**
	 * Used whenever the Tree has no class of its own; DEFAULT_NORMAL_CLASS is also added to the
	 * container div in renderBody.
	 */
	private static final String DEFAULT_SELECTED_CLASS = "defaultTreeSelectedStyle";
	private static final String DEFAULT_DISABLED_CLASS = "defaultTreeDisabledStyle";

	// function suffix names for Java Script
	private static final String EXPAND_FUNCT = "Expand";
	private static final String COLLAPSE_FUNCT = "Collapse";
	private static final String CLICK_FUNCT = "Click";

	/**
	 * The expand page is the base of the inline-expand URL handed to TreeConfig, and the iframe
	 * page is the iframe src, which receives the session key of the cloned tag.
	 */
	private static final String TREE_EXPAND_NODE_JSP = "/wdk/treeExpandNode.jsp";
	private static final String TREE_IFRAME_JSP = "/wdk/treeIFrame.jsp";

	// data members used to percolate tree state down tree tree
	private boolean m_bRenderIFrame;
	/**
	 * Set at the start of every visible renderEnd, from AccessibilityService and from whether
	 * width and height are both given; all render helpers read them, so they hold the last
	 * render's values when called on their own.
	 */
	private boolean m_bRenderKeyEventHandlers;
	private boolean m_bRenderAnchorsAndShortcuts;
	private boolean m_bRenderAltTest;

	/**
	 * Complete img tags built once per render by setImages and appended unchanged by
	 * renderTreeNode and the inline-expand indentation loop.
	 */
	private String m_strConnectorSpace;
	private String m_strConnectorMinus;
	private String m_strConnectorPlus;
	private String m_strConnectorI;
	private String m_strConnectorL;
	private String m_strConnectorT;
	private String m_strConnectorTMinus;
	private String m_strConnectorTPlus;
	private String m_strConnectorLMinus;
	private String m_strConnectorLPlus;
	private String m_strConnectorLMinusDeactivated;
	private String m_strConnectorTMinusDeactivated;
	private String m_strConnectorMinusDeactivated;

	// Cached Style Attributes:
	private String m_strClassStyleSelected;
	/**
	 * Attribute fragments from renderStyle, such as " class=X style=Y", appended inside each label
	 * span.
	 */
	private String m_strStyleNormal;
	private String m_strStyleDisabled;

	/**
	 * Counter appended to each iframe src as the reload parameter and incremented after every use,
	 * so consecutive renders give different URLs: the first is reload=0, the next reload=1.
	 */
	private static int s_reloadParam = 0;

	// suffix of the alt text key used as shortcut tooltip in accessibility mode
	private static final String TOOLTIPSTRINGFORACCESSIBILITYMODE = "_tooltip";

	/**
	 * Releases allocated resources.
	 */
	public void release()
	{
		// The base state is released first, then every tag property is reset so that a reused
		// instance does not keep attributes from an earlier use; the other render fields are not
		// touched here because renderEnd recomputes them before use, and the image URL cache is
		// kept.
		super.release();
		m_bRenderIFrame = false;
		m_strWidth = null;
		m_strHeight = null;
		m_strNodeWidth = null;
		m_strNodeHeight = null;
		m_bShowRoot = null;
		m_bShowIcons = null;
		m_bShowLines = null;
		m_bCacheChildren = null;
		m_strNormalStyle = null;
		m_strSelectedStyle = null;
		m_strDisabledStyle = null;
		m_strNormalClass = null;
		m_strSelectedClass = null;
		m_strDisabledClass = null;
		m_bFrameBorder = null;
		m_strFocusNode = null;
		m_strXIOffset = null;
		m_strYIOffset = null;
		m_strOnclick = null;
		m_strOnexpand = null;
		m_strOncollapse = null;
		m_bMultiselect = null;
		m_multiselectDepth = null;
		m_strOndrop = null;
		m_bDragEnabled = null;
		m_bInlineRefresh = null;
	}

	/**
	 * Sets the width of the tree
	 * @param strWidth -
	 *            the tree width
	 */
	public void setWidth(String strWidth)
	{
		m_strWidth = strWidth;
	}

	/**
	 * Sets the height of the tree
	 * @param strHeight -
	 *            the tree height
	 */
	public void setHeight(String strHeight)
	{
		m_strHeight = strHeight;
	}

	/**
	 * Sets the width of the node
	 * @param strNodeWidth -
	 *            the node width
	 */
	public void setNodewidth(String strNodeWidth)
	{
		m_strNodeWidth = strNodeWidth;
	}

	/**
	 * Sets the Height of the node
	 * @param strNodeHeight -
	 *            the node height
	 */
	public void setNodeheight(String strNodeHeight)
	{
		m_strNodeHeight = strNodeHeight;
	}

	/**
	 * Controls the way root items are displayed.
	 * @param value a boolean value.
	 */
	public void setShowroot(String value)
	{
		// Boolean.valueOf yields true only for "true" in any letter case; any other text, null
		// included, gives false rather than leaving the property unset, and the other boolean
		// setters behave the same way.
		m_bShowRoot = Boolean.valueOf(value);
	}

	/**
	 * Controls whether icons are displayed in the tree.
	 * @param value -
	 *            a text value "True" indicates that icons are to be displayed.
	 */
	public void setShowicons(String value)
	{
		m_bShowIcons = Boolean.valueOf(value);
	}

	/**
	 * Controls whether connector lines are displayed in the tree.
	 * @param value a boolean value.
	 */
	public void setShowlines(String value)
	{
		m_bShowLines = Boolean.valueOf(value);
	}
	/**
	 * Controls the way children are discarded when collapsing their parent,
	 * with a lazy child population model.
	 * @param value a boolean value.
	 */
	public void setCachechildren(String value)
	{
		m_bCacheChildren = Boolean.valueOf(value);
	}

	public void setBaseimagefolder(String value)
	{
		// value is ignored
	}
	/**
	 * Sets the style of a normal node.
	 * @param strNormalStyle
	 */
	public void setNormalstyle(String strNormalStyle)
	{
		m_strNormalStyle = strNormalStyle;
	}

	/**
	 * Sets the style of a selected node.
	 * @param strSelectedStyle
	 */
	public void setSelectedstyle(String strSelectedStyle)
	{
		m_strSelectedStyle = strSelectedStyle;
	}

	/**
	 *
	 * Sets the style of a disabled node.
	 * @param strDisabledStyle
	 */
	public void setDisabledstyle(String strDisabledStyle)
	{
		m_strDisabledStyle = strDisabledStyle;
	}

	/**
	 * Sets the class of a normal node
	 * @param strNormalClass
	 */
	public void setNormalclass(String strNormalClass)
	{
		m_strNormalClass = strNormalClass;
	}

    public void setSelectedclass(String strSelectedClass)
    {
	    m_strSelectedClass = strSelectedClass;
    }

    public void setDisabledclass(String strDisabledClass)
    {
	    m_strDisabledClass = strDisabledClass;
    }

	public void setFrameborder(String value)
	{
		m_bFrameBorder = Boolean.valueOf(value);
	}

	public void setMultiselect(String value)
	{
		m_bMultiselect = Boolean.valueOf(value);
	}

	public void setMultiselectdepth(String value)
	{
		// The depth text is parsed right away, so non-numeric or null text throws
		// NumberFormatException when the attribute is set.
		m_multiselectDepth = new Integer(value);
	}

	/**
	 * The script handler names are stored here, registered on the control under "onclick",
	 * "onexpand", "oncollapse" or "ondrop" by setControlProperties, and read back by
	 * renderEventScript through getEventHandlerMethod.
	 */
	public void setOnclick(String strJavaScript)
	{
		m_strOnclick = strJavaScript;
	}

	public void setOnexpand(String strJavaScript)
	{
		m_strOnexpand = strJavaScript;
	}

	public void setOncollapse(String strJavaScript)
	{
		m_strOncollapse = strJavaScript;
	}

	public void setOndrop(String method)
	{
		m_strOndrop = method;
	}
	public void setDragenabled(String value)
	{
		m_bDragEnabled = Boolean.valueOf(value);
	}

	public void setInlinerefresh(String value)
	{
		m_bInlineRefresh = Boolean.valueOf(value);
	}

	/**
	 * Returns the control that this tag represents.
	 * @return the control class
	 */
	protected Class getControlClass()
	{
		// The casts of getControl() to Tree throughout this class depend on the control being of
		// this class.
		return Tree.class;
	}

	/**
	 * Sets the control attribute values as indicated by the tag attributes
	 * @param control a Control
	 */
	protected void setControlProperties(Control control)
	{
		// Base attributes are applied first; the tree-specific values below then override the
		// control only where the tag supplied them.
		super.setControlProperties(control);

		Tree tree = (Tree) control;
		if (m_strWidth != null)
			tree.setWidth(m_strWidth);
		if (m_strHeight != null)
			tree.setHeight(m_strHeight);
		if (m_strNodeWidth != null)
			tree.setNodeWidth(m_strNodeWidth);
		if (m_strNodeHeight != null)
			tree.setNodeHeight(m_strNodeHeight);
		if (m_bShowRoot != null)
			tree.setShowRoot(m_bShowRoot);
		if (m_bShowIcons != null)
			tree.setShowIcons(m_bShowIcons);
		if (m_bShowLines != null)
			tree.setShowLines(m_bShowLines);
		if (m_bCacheChildren != null)
			tree.setCacheChildren(m_bCacheChildren);
		if (m_strNormalStyle != null)
			tree.setNormalStyle(m_strNormalStyle);
		if (m_strSelectedStyle != null)
			tree.setSelectedStyle(m_strSelectedStyle);
		if (m_strDisabledStyle != null)
			tree.setDisabledStyle(m_strDisabledStyle);
		if (m_strNormalClass != null)
			tree.setNormalClass(m_strNormalClass);
		if (m_strSelectedClass != null)
			tree.setSelectedClass(m_strSelectedClass);
		if (m_strDisabledClass != null)
			tree.setDisabledClass(m_strDisabledClass);
		if (m_bFrameBorder != null)
			tree.setFrameBorder(m_bFrameBorder);
		if (m_strFocusNode != null)
			tree.setFocusNode(m_strFocusNode);
		if (m_strXIOffset != null)
			tree.setXIOffset(m_strXIOffset);
		if (m_strYIOffset != null)
			tree.setYIOffset(m_strYIOffset);
		if (m_strOnclick != null)
			tree.setEventHandler("onclick", m_strOnclick, null);
		if (m_strOnexpand != null)
			tree.setEventHandler("onexpand", m_strOnexpand, null);
		if (m_strOncollapse != null)
			tree.setEventHandler("oncollapse", m_strOncollapse, null);
		if (m_bMultiselect != null)
			tree.setMultiselect(m_bMultiselect);
		if (m_multiselectDepth != null)
			tree.setMultiselectDepth(m_multiselectDepth);
		if (m_strOndrop != null)
			tree.setEventHandler("ondrop", m_strOndrop, null);
		if (m_bDragEnabled != null)
			tree.setDragEnabled(m_bDragEnabled);
		if (m_bInlineRefresh != null)
			tree.setInlineRefresh(m_bInlineRefresh);
	}

	/**
	 * Tree tags need to be clonable so that they can be stored in session for
	 * rendering the tree inside an iframe.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	/**
	 * Renders the start tag of the tree control.
	 * @param out to write to
	 * @exception IOException
	 * @exception JspTagException
	 */
	protected void renderStart(JspWriter out) throws IOException,
			JspTagException
	{
		// Validation markup is opened only for a full render, because an inline-expand response
		// holds nothing but a node fragment; renderEnd closes it on the same condition.
		if (!isInlineExpand())
		{
			renderUIValidationStart(out);
		}
		super.renderStart(out);
	}

	/**
	 * Renders the end tag of the tree control.
	 * @param out JspWriter to write to.
	 * @exception IOException
	 */
	protected void renderEnd(JspWriter out) throws IOException
	{
		// possible inlineRefresh
		Tree tree = (Tree) getControl();
            // if the control is visible, renders it. If not, skip it.
            if(tree.isVisible()) {
                // The start time is taken only when control tracing is on, and it is read only by
                // the trace line at the end.
                long startTime = 0L;
                if (Trace.CONTROL)
                    startTime = System.currentTimeMillis();
                boolean inlineExpand = isInlineExpand();

                // The switches must be read before setImages, because renderConnectorImage checks
                // m_bRenderAltTest when building every connector tag.
                m_bRenderAnchorsAndShortcuts = AccessibilityService.isShortcutNavigationEnabled();
                m_bRenderKeyEventHandlers = AccessibilityService.isKeyboardNavigationEnabled();
                m_bRenderAltTest = AccessibilityService.isAltTextEnabled();
                // setImages has to run before any node is rendered, since every row appends the
                // connector fields it fills; it may also set the tree's node width and height.
                setImages(tree);
                // Iframe mode needs both dimensions: width "200" with a null height still renders
                // the body straight into the page.
                m_bRenderIFrame = (tree.getWidth() != null && tree.getHeight() != null);

                if (!inlineExpand)
                {
                    // The script is written after m_bRenderIFrame is set, because it adds the
                    // scroll-saving code and the iframe flag to TreeConfig based on that field.
                    renderEventScript(tree, out);
                    renderHiddenFields(out, tree);

                    if (m_bRenderIFrame)
                    {
                        renderIFrame(tree, out);
                    }
                    else
                    {
                        renderBody(tree, out);
                    }

                    // Closes the validation markup opened in renderStart for the same full-render
                    // case.
                    renderUIValidationEnd(out, null);
                }
                else
                {
                    // Inline expand mode renders only the focused node and its subtree into the
                    // response. The indentation it would have had in a full render is rebuilt here
                    // by walking up from its parent to just below the root. The posted focus node
                    // is the one the client expands.
                    tree.onExpand(tree, new ArgumentList());
                    // The node to expand is looked up from the focus node id that the expand event
                    // left on the tree.
                    TreeNode node = tree.getNodeWithId(tree.getFocusNode());

                    String indentation = "";
                    // for case where we are expanding this node
                    TreeNode parent = node.getParent();
                    // Builds the prefix from the parent upward, one connector per ancestor below
                    // the root: with showLines and showRoot on, for a depth-3 node whose parent
                    // has a next sibling and whose grandparent has none, the loop first sets "I"
                    // and then prepends a space, giving space then I, the same columns a full
                    // render would produce.
                    while ((parent != null) && (parent != tree.getRootNode()))
                    {
                        // Mirrors the child-indentation rule in renderTreeNode, so a first-level
                        // ancestor under a hidden root adds a space, never a line.
                        if ((parent.getNextSibling() != null) && tree.showLines()
                                && (tree.showRoot() || (parent.getParent() != tree.getRootNode())))
                            indentation = m_strConnectorI + indentation;
                        else
                            indentation = m_strConnectorSpace + indentation;
                        parent = parent.getParent();
                    }
                    // The node is rendered at its own depth and counts as last when it has no next
                    // sibling, which picks its L or T connector.
                    renderTreeNode(out, tree, node, indentation,
                            node.getDepth(), (node.getNextSibling() == null));
                }

                if (Trace.CONTROL)
                    Trace.println("TreeTag renderEnd(...) duration (ms): "
                            + Long.valueOf(System.currentTimeMillis()
                                    - startTime).toString());
            }
	}

	/**
	 * Renders the body of the tree. By calling this method directly the body
	 * can be rendered using the iframe content.
	 */
	public void renderBody() throws IOException
	{
		// Renders with the writer of the current page context and does not call setImages, so it
		// relies on the connector, style and mode fields already holding values from renderEnd.
		JspWriter out = pageContext.getOut();
		renderBody((Tree) getControl(), out);
	}

	/** Render the tree container, the accessibility shortcuts and the nodes */
	private void renderBody(Tree tree, Appendable output) throws IOException
	{
		// The container always carries the "tree" class plus the control's CSS class, or the
		// default normal class when it has none; onselectstart returning false stops text
		// selection inside the tree.
		String strClass = tree.getCssClass();
		output.append("\n<div");
		output.append(" onselectstart='return false;'");

		if (strClass != null)
			output.append(" class='tree ").append(strClass).append("'");
		else
			output.append(" class='tree ").append(DEFAULT_NORMAL_CLASS).append("'");
		output.append(">\n");
		// With shortcut navigation on, a start anchor is written first, followed by shortcuts that
		// jump to the end anchor and to the anchor placed at the selected node.
		if (m_bRenderAnchorsAndShortcuts)
		{
			renderAnchor(output, "nodeSkip_begining", getForm().getString(
					"MSG_START_OF_THE_TREE"));
			renderShortcut(output, "nodeSkip_end", "images/accessibility/tobottom.gif", 
					pageContext, "<div>", "</div>");
			renderShortcut(output, "nodeSkip_toSelection", "images/accessibility/tosel.gif", 
					pageContext, "<div>", "</div>");
		}
		// The root is rendered at depth 0 with empty indentation and as the last node;
		// renderTreeNode skips its row when showRoot is off but still renders its children.
		renderTreeNode(output, tree, tree.getRootNode(), "", 0, true);
		// The end anchor is written after all nodes, followed by shortcuts back to the selection
		// anchor and to the start anchor.
		if (m_bRenderAnchorsAndShortcuts)
		{
			output.append("<div></div>");
			renderAnchor(output, "nodeSkip_end", getForm().getString(
					"MSG_END_OF_THE_TREE"));
			renderShortcut(output, "nodeSkip_toSelection", "images/accessibility/backtosel.gif", 
					pageContext, "<div>", "</div>");
			renderShortcut(output, "nodeSkip_begining", "images/accessibility/totop.gif", 
					pageContext, "<div>", "</div>");
		}
		output.append("</div>\n");
	}

	private void renderIFrame(Tree tree, Appendable output) throws IOException
	{
		// The iframe page gets the session key of a clone of this tag under "control", the tree
		// name and a changing reload value.
		String strFrameURL = getForm().getBaseUrl() + TREE_IFRAME_JSP;
		String strWidth = tree.getWidth();
		String strHeight = tree.getHeight();
		// The key is "tree_" plus the element name, so each tree on a page is stored under its own
		// attribute.
		String strCachedControlName = "tree_" + tree.getElementName();

		try
		{
			SessionState.setTransientAttribute(strCachedControlName, this
					.clone());
		}
		catch (CloneNotSupportedException e)
		{
			// CloneNotSupportedException is rethrown unchecked because this method declares only
			// IOException.
			throw new WrapperRuntimeException(e);
		}

		// output the IFRAME
		output.append("<iframe name='");
		output.append(tree.getElementName());
		output.append("' id='");
		output.append(tree.getElementName());
		output.append("' frameborder='");
		if (tree.frameBorder())
		{
			output.append("1");
		}
		else
		{
			output.append("0");
		}
		String toolTipMessage = tree.getToolTip();
		if (toolTipMessage != null)
		{
			output.append("' title='");
			output.append(toolTipMessage);
		}
		output.append("' width='");
		output.append(strWidth);
		output.append("' height='");
		output.append(strHeight);
		output.append("' src=\"");
		output.append(strFrameURL);
		output.append("?control=");
		output.append(strCachedControlName);
		output.append("&treename=");
		output.append(tree.getName());
		output.append("&reload=");
		// Uses the current counter value and then increments it.
		output.append(String.valueOf(s_reloadParam++));
		output.append("\"></iframe>");
	}

	/**
	 * hidden_sel starts with the tree's current value, and hidden_focus and hidden_collapse start
	 * empty; their element names are passed to TreeConfig by renderEventScript.
	 */
	private void renderHiddenFields(Appendable output, Tree tree)
			throws IOException
	{
		// the hidden Input fields
		output.append("<input type='hidden' ")
				.append(renderNameAndId(tree, "hidden_sel")).append(" value='")
				.append(formatAttribute(tree.getValue())).append("'>");
		output.append("<input type='hidden' ").append(
				renderNameAndId(tree, "hidden_focus")).append(" value=''>");
		output.append("<input type='hidden' ").append(
				renderNameAndId(tree, "hidden_collapse")).append(" value=''>");
		// The two scroll-offset fields exist only in iframe mode; their element names are written
		// into the storeScrollPosition calls.
		if (m_bRenderIFrame)
		{
			output.append("<input type='hidden' ").append(
					renderNameAndId(tree, "hidden_x_i")).append(" value='")
					.append(formatAttribute(tree.getXIOffset())).append("'>");
			output.append("<input type='hidden' ").append(
					renderNameAndId(tree, "hidden_y_i")).append(" value='")
					.append(formatAttribute(tree.getYIOffset())).append("'>");
		}
	}

	/**
	 * Writes one node row (indentation, connector, optional icons, label link and accessibility
	 * anchors), then recurses into the visible children when the node is expanded, passing the
	 * indentation extended by one column and depth + 1.
	 */
	private final void renderTreeNode(Appendable output, Tree tree,
			TreeNode node, String indentation, int depth, boolean last) throws IOException
	{
		// A node is draggable only when both the tree and the node allow drag and drop.
		boolean dragEnabled = tree.isDragDropEnabled()
				&& node.getIsNodeDragDropEnabled();		
		// A fresh region tag is made for each node, and its control is configured only when the
		// tag finds a form.
		DragDropRegionTag ddTag = new DragDropRegionTag();
		ddTag.setPageContext(pageContext);
		
		// node state (2 = expanded, 3 = leaf) and its visible children
		int state = node.getNodeState();
		// Fetched once and used only for the recursion below; the shortcut checks ask for a new
		// iterator.
		Iterator children = node.getVisibleChildren();

		// if showroot==false, don't render actual root node
		if (depth > 0 || tree.showRoot())
		{
			if (ddTag.getForm() != null)
			{
				DragDropRegion ddControl = (DragDropRegion) ddTag.getControl();
				ddControl.setId(node.getUniqueId());
				ddControl.setDragEnabled(dragEnabled);
				if (dragEnabled)
				{
					// Decide which container to make using the node capability
					ddControl.setDropAboveEnabled(node
							.getIsDropAboveNodeEnabled());
					ddControl.setDropOverEnabled(node
							.getIsDropOverNodeEnabled());
					ddControl.setDropBelowEnabled(node
							.getIsDropBelowNodeEnabled());
				}
			}

			// Each row opens its own validation markup; it is closed after the row only while test
			// recording is active.
			renderUIValidationStart(output);
			// The row id joins the tree's function name and the node's unique id with a dot.
			output
					.append("<div class=\"treeNodeHeight\" id=")
					.append(tree.getFunctionName()).append('.')
					.append(node.getUniqueId()).append("><nobr>")
					.append(indentation);
			// we do not paint connectors for the root of the tree
			if (depth > 0)
			{
				// A node that cannot have children is drawn as a leaf whatever its stored state,
				// and because the local state also decides the recursion below, its children are
				// then not rendered.
				if (!node.mayHaveChildren())
					state = TreeNode.STATE_NO_CHILDREN;
				// now to see whether this node is rendering an open line that
				// continues to its parent node
				// rootnodes (depth==1) should not show the line when the root
				// node is not displayed
				boolean bLines = tree.showLines();
				// With showRoot off, depth-1 nodes are drawn as tops of the visible tree, so they
				// get no connecting lines: for example a first-level folder shows a plain plus
				// instead of T-plus.
				if ((depth == 1) && !tree.showRoot())
				{
					bLines = false;
				}
				// A node that is not selectable but has a selected child is inactive: its minus
				// connector is written as a plain deactivated image without a link, so it cannot
				// be collapsed from here, while plus connectors always get a link.
				boolean bActive = true;
				if ((!node.isSelectable()) && node.isChildSelected())
					bActive = false;
				// With lines, the last sibling gets an L shape and any other sibling a T shape; a
				// leaf gets the bare shape, an expanded node the minus version and any other node
				// the plus version.
				if (bLines)
				{
					if (state == TreeNode.STATE_NO_CHILDREN)
					{
						if (last)
						{
							output.append(m_strConnectorL);
						}
						else
						{
							output.append(m_strConnectorT);
						}
					}
					else if (state == TreeNode.STATE_EXPANDED)
					{
						if (last)
						{
							if (bActive)
							{
								renderConnectorEventAndImage(output, tree,
										node, m_strConnectorLMinus);
							}
							else
							{
								output.append(m_strConnectorLMinusDeactivated);
							}
						}
						else
						{
							if (bActive)
							{
								renderConnectorEventAndImage(output, tree,
										node, m_strConnectorTMinus);
							}
							else
							{
								output.append(m_strConnectorTMinusDeactivated);
							}
						}
					}
					else
					// assume the node is collapsed
					{
						if (last)
						{
							renderConnectorEventAndImage(output, tree, node,
									m_strConnectorLPlus);
						}
						else
						{
							renderConnectorEventAndImage(output, tree, node,
									m_strConnectorTPlus);
						}
					}
				}
				else
				{ // no lines
					// Without lines, a leaf gets only a blank spacer, so labels stay aligned with
					// nodes that have a plus or minus.
					if (state == TreeNode.STATE_NO_CHILDREN)
					{
						output.append(m_strConnectorSpace);
					}
					else if (state == TreeNode.STATE_EXPANDED)
					{
						if (bActive)
						{
							renderConnectorEventAndImage(output, tree, node,
									m_strConnectorMinus);
						}
						else
						{
							output.append(m_strConnectorMinusDeactivated);
						}
					}
					else
					// assume the node is collapsed
					{
						renderConnectorEventAndImage(output, tree, node,
								m_strConnectorPlus);
					}
				}
			}

			// Marks the selected node with the anchor targeted by the "to selection" shortcuts in
			// renderBody.
			if (m_bRenderAnchorsAndShortcuts && node == tree.getSelectedNode())
			{
				if (m_bRenderAnchorsAndShortcuts)
				{
					renderAnchor(output, "nodeSkip_toSelection", getForm()
							.getString("MSG_SKIP_TO_SELECTION"));
				}
			}
			
			// The drag overlay wraps the label link, and it is closed after the link with the
			// "ondrop" event name.
			if (dragEnabled)
				ddTag.renderOverlayStart(output, tree);

			// Click handlers and the link id are written only when the tree and the node are
			// enabled and the node is selectable; otherwise the anchor gets just the tab index.
			output.append("<a");
			//render link if node is Enabled and if it's Selectable				
			if (tree.isEnabled() && node.isEnabled() && node.isSelectable())
			{		
                                renderClickEvent(output, tree, node, depth);
				output.append(" id=" + node.getNodeLinkId());
			}

			renderTabIndex(output);
			output.append(">");

			// Icons come before the label, separated from it by a non-breaking space.
			if (tree.showIcons())
			{
				renderIcons(output, node);
			}
			output.append("&nbsp;");
			output.append("<span");
			// An enabled selected node gets the cached selected class and style unless it has its
			// own style, which then replaces both: a node style "color:red" gives "
			// style=color:red" with no class; disabled nodes always get the disabled attributes.
			if (tree.isEnabled() && node.isEnabled() ) {
							
				if (tree.isSelectedNode(node.getUniqueId()))
				{
					if (node.getNodeStyle() == null || node.getNodeStyle().length()<=0)
						output.append(m_strClassStyleSelected);
					else
						output.append(" style="+node.getNodeStyle());
				}
				else
				{
					if (node.getNodeStyle() == null || node.getNodeStyle().length()<=0)
						output.append(m_strStyleNormal);
					else
						output.append(" style="+node.getNodeStyle());

				}			
			}
			else
				output.append(m_strStyleDisabled);

			output.append(">");			
			// The label is escaped as text before it is written.
			output.append(SafeHTMLString.escapeText(node.getLabel()));
			output.append("</span>");			
			output.append("</a>");
			
			if (dragEnabled)
				ddTag.renderOverlayEnd(output, node.getUniqueId(), tree,
						"ondrop", tree);

			// The "skip to next sibling" shortcut is written only for a node that has visible
			// children and a next sibling; its target anchor comes after the subtree, so it jumps
			// past the node's children.
			if (m_bRenderAnchorsAndShortcuts
					&& node.getVisibleChildren().hasNext())
			{
				//if this is not a last child of its parent add a "skip to next sibling" link
				if (node.getNextSibling()!= null)
				{
					renderShortcut(output, "nodeSkip_" + node.getUniqueId(), "images/accessibility/tonext.gif", 
							pageContext, "&nbsp;", null, getForm().getString("MSG_LEVEL",new Object[]{node.getDepth()+""}));
				}
			}

			output.append("</nobr></div>\n");
			// While recording tests, the validation markup is closed with the node's unique id as
			// an argument.
			if (TestStepRecorder.isRecording())
			{
				ArgumentList argument = new ArgumentList();
				argument.add("treeNodeId", node.getUniqueId());
				renderUIValidationEnd(output, argument);
			}
		}
		// render children
		if (state == TreeNode.STATE_EXPANDED)
		{
			// we do not paint connectors for the root of the tree
			if (depth > 0)
			{
				if (!last && tree.showLines()
						&& (!(depth == 1 && !tree.showRoot())))
				{
					indentation += m_strConnectorI;
				}
				else
				{
					indentation += m_strConnectorSpace;
				}
			}
			// all current children will be rendered
			boolean next = children.hasNext();
			while (next)
			{
				TreeNode child = (TreeNode) children.next();
				next = children.hasNext();
				renderTreeNode(output, tree, child, indentation, depth + 1,
						!next);
			}

			// The anchor that the "skip to next sibling" shortcut targets is written after the
			// last descendant.
			if (m_bRenderAnchorsAndShortcuts
					&& node.getVisibleChildren().hasNext())
			{
				if (node.getNextSibling()!= null)
				{
					renderAnchor(output, "nodeSkip_" + node.getUniqueId(), getForm().getString(
								"MSG_SKIP_TO_THE_NEXT_SIBLING"));
				}
			}
		}
	}

	/**
	 * Writes one script block that registers this tree's TreeConfig under its function name, then
	 * defines the Expand and Collapse functions that take the clicked element and the Click
	 * function that also takes the event; the node and connector links call these.
	 */
	private final void renderEventScript(Tree tree, Appendable output)
			throws IOException
	{
		output.append("<script>\n");

		String strOnclickMethod = tree.getEventHandlerMethod("onclick");
		String strOnexpandMethod = tree.getEventHandlerMethod("onexpand");
		String strOncollapseMethod = tree.getEventHandlerMethod("oncollapse");

		// Missing classes fall back to the defaults and missing styles to empty strings, so
		// TreeConfig always receives four string literals.
		String strNormalClass = tree.getNormalClass();
		if (strNormalClass == null)
			strNormalClass = DEFAULT_NORMAL_CLASS;

		String strSelectedClass = tree.getSelectedClass();
		if (strSelectedClass == null)
			strSelectedClass = DEFAULT_SELECTED_CLASS;

        String strNormalStyle = tree.getNormalStyle();
        if (strNormalStyle == null)
            strNormalStyle = "";

        String strSelectedStyle = tree.getSelectedStyle();
        if (strSelectedStyle == null)
            strSelectedStyle = "";

		// output the tree configuration object
		output
				.append("if (typeof(wdkTreeConfig) == 'undefined') wdkTreeConfig = [];\n");
		output.append("wdkTreeConfig['").append(tree.getFunctionName()).append(
				"'] = new TreeConfig(");
		output.append("'").append(tree.getElementName()).append("',");
		output.append("'").append(getForm().getTopForm().getElementName())
				.append("',");
		output.append("'").append(tree.getElementName("hidden_sel")).append(
				"',");
		output.append("'").append(tree.getElementName("hidden_focus")).append(
				"',");
		output.append("'").append(tree.getElementName("hidden_collapse")).append(
				"',");
		// Multiselect and its depth are written as bare script literals.
		output.append(String.valueOf(tree.getMultiselect()) + ",");
		output.append(String.valueOf(tree.getMultiselectDepth()) + ",");
        output.append("'").append(strNormalStyle).append("',");
        output.append("'").append(strSelectedStyle).append("',");
		output.append("'").append(strNormalClass).append("',");
		output.append("'").append(strSelectedClass).append("',");
		output.append(String.valueOf(m_bRenderIFrame) + ",");
		// The inline-expand URL ends with an empty __dmfHandlerArgs value.
		output.append("'").append(constructInlineExpandTreeNodeUrl(tree)).append("',");
		// Three image arrays follow, each ordered T, L, then plain: first the plus images, then
		// the minus images, then the load images.
		output.append("[");
		output.append("'").append(getImageUrl(getTPlusImage(tree), tree)).append("',");
		output.append("'").append(getImageUrl(getLPlusImage(tree), tree)).append("',");
		output.append("'").append(getImageUrl(getPlusImage(tree), tree)).append("'");
		output.append("],[");
		output.append("'").append(getImageUrl(getTMinusImage(tree), tree)).append("',");
		output.append("'").append(getImageUrl(getLMinusImage(tree), tree)).append("',");
		output.append("'").append(getImageUrl(getMinusImage(tree), tree)).append("'");
		output.append("],[");
		output.append("'").append(getImageUrl(getTLoadImage(tree), tree)).append("',");
		output.append("'").append(getImageUrl(getLLoadImage(tree), tree)).append("',");
		output.append("'").append(getImageUrl(getLoadImage(tree), tree)).append("'");
		output.append("]");
		output.append(");\n");

		// output the expand JavaScript function
		output.append("function ").append(tree.getFunctionName(EXPAND_FUNCT))
				.append("(element)\n{\n");

		// In iframe mode each generated function first saves the iframe scroll position into the
		// hidden offset fields.
		if (m_bRenderIFrame)
			renderStoreIFrameScrollPosition(output, tree);

		// get the reference to the "DIV" container that holds this node
		output.append("var nodeDiv = element.parentNode;\n");
		output.append("while (nodeDiv != null && nodeDiv.tagName != 'DIV')");
		output.append("   nodeDiv = nodeDiv.parentNode;");

		// get the ID of the tree node
		output.append("var nodeId = getNodeId(nodeDiv);\n");

		// With an onexpand handler but no inline refresh, the function posts the server onexpand
		// event; with inline refresh, a client function of that name, if defined, is called first
		// and returning false stops the expand.
		if (strOnexpandMethod != null && strOnexpandMethod.length() > 0)
		{
			if (!tree.getInlineRefresh())
			{
				renderServerEventCall(output, "onexpand");
				output.append("\n}\n");
			}
			else
			{
				output.append("if (typeof(").append(strOnexpandMethod).append(
						") == 'undefined' || ").append(strOnexpandMethod)
						.append("(nodeId, nodeDiv) != false)\n");
			}
		}
		// Inline refresh fetches the node's children on the client instead of posting the page.
		if (tree.getInlineRefresh())
		{
			output.append("onExpandTreeNode(nodeId, nodeDiv);\n}\n");
		}
		// output the collapse JavaScript function
		output.append("function ").append(tree.getFunctionName(COLLAPSE_FUNCT))
				.append("(element)\n{\n");

		if (m_bRenderIFrame)
			renderStoreIFrameScrollPosition(output, tree);

		// get the reference to the "DIV" container that holds this node
		output.append("var nodeDiv = element.parentNode;\n");
		output.append("while (nodeDiv != null && nodeDiv.tagName != 'DIV')");
		output.append("   nodeDiv = nodeDiv.parentNode;");

		// get the ID of the tree node
		output.append("var nodeId = getNodeId(nodeDiv);\n");

		// Collapse follows the same pattern with the oncollapse handler.
		if (strOncollapseMethod != null && strOncollapseMethod.length() > 0)
		{
			if (!tree.getInlineRefresh())
			{
				renderServerEventCall(output, "oncollapse");
			}
			else
			{
				output.append("if (typeof(").append(strOncollapseMethod)
						.append(") == 'undefined' || ").append(
								strOncollapseMethod).append(
								"(nodeId, nodeDiv) != false)\n");
			}
		}
		output.append("{\n");
		if (tree.getInlineRefresh())
		{
			// With inline refresh, the rest of the collapse runs only when onCollapseTreeNode
			// returns true.
			output.append("if (onCollapseTreeNode(nodeId, nodeDiv))\n");
		}
		output.append("{\n");
		// After a collapse the node is also selected: a client onclick function, if defined, can
		// veto, and the server onclick event is posted only when the tree does not run at the
		// client.
		if (strOnclickMethod != null && strOnclickMethod.length() > 0)
		{
			output.append("if (typeof(").append(strOnclickMethod).append(
					") == 'undefined' || ").append(strOnclickMethod).append(
					"(nodeId, nodeDiv) != false)\n");
		}
		output.append("{\n");
		// output the JavaScript here that visually handles the selection
		output.append("onSelectTreeNode(nodeId, nodeDiv);\n");
		if ((strOnclickMethod != null) && (strOnclickMethod.length() > 0)
				&& !tree.isRunAtClient())
		{
			renderServerEventCall(output, "onclick");
			output.append("\n");
		}
		output.append("}\n"); // end of onclick block
		// When the client onclick function vetoes, the node is still selected visually, but no
		// server event is posted.
		if (strOnclickMethod != null && strOnclickMethod.length() > 0)
		{
			output.append("else\n");
			output.append("{\n");
			output.append("onSelectTreeNode(nodeId, nodeDiv);\n");
			output.append("}\n");
		}
		output.append("}\n}\n");
		// if the tree has drag&drop enabled, init the overlay elements
		if (tree.isDragDropEnabled())
		{
			output.append("if (typeof initTreeOverlayElements != 'undefined')");
			output.append("initTreeOverlayElements('").append(
					tree.getElementName()).append("');\n");
		}
		// close the collapse script function
		output.append("}\n");

		// output the click JavaScript function
		output.append("function ").append(tree.getFunctionName(CLICK_FUNCT))
				.append("(element, event)\n{\n");

		if (m_bRenderIFrame)
			renderStoreIFrameScrollPosition(output, tree);

		// get the reference to the "DIV" container that holds this node
		output.append("var nodeDiv = element.parentNode;\n");
		output.append("while (nodeDiv != null && nodeDiv.tagName != 'DIV')");
		output.append("   nodeDiv = nodeDiv.parentNode;");

		// get the ID of the tree node
		output.append("var nodeId = getNodeId(nodeDiv);\n");

		// The click function also passes the browser event to the client handler and to
		// onSelectTreeNode.
		if (strOnclickMethod != null && strOnclickMethod.length() > 0)
		{
			output.append("if (typeof(").append(strOnclickMethod).append(
					") == 'undefined' || ").append(strOnclickMethod).append(
					"(nodeId, nodeDiv, event) != false)\n");
		}
		output.append("{\n");
		// output the JavaScript here that visually handles the selection
		output.append("onSelectTreeNode(nodeId, nodeDiv, event);\n");
		if ((strOnclickMethod != null) && (strOnclickMethod.length() > 0)
				&& !tree.isRunAtClient())
		{
			renderServerEventCall(output, "onclick");
			output.append("\n");
		}
		output.append("}\n}\n"); // end of onclick block

		// close the script tag
		output.append("</script>\n");
	}

	/**
	 * Builds the URL of the expand page with EXPAND_TREE_ELEMENT_NAME set to this tree's element
	 * name; isInlineExpand checks for that parameter when the request comes back.
	 */
	private String constructInlineExpandTreeNodeUrl(Tree control)
	{
		StringBuffer buffer = new StringBuffer(1024);
		buffer.append(Form.makeUrl(getForm().getPageContext().getRequest(), TREE_EXPAND_NODE_JSP)).append(
				"?").append("EXPAND_TREE_ELEMENT_NAME").append("=")
				.append(control.getElementName()).append("&")
				.append("__dmfJumpType").append("=page").append(
						"&").append("__dmfHandlerArgs").append("=");
		return buffer.toString();
	}

	/**
	 * Writes a storeScrollPosition call that names the top form, the two hidden offset fields and
	 * the iframe's window.
	 */
	private void renderStoreIFrameScrollPosition(Appendable output, Tree tree)
			throws IOException
	{
		// output the synchronization code to save current scrolling position
		output.append("storeScrollPosition('").append(
				getForm().getTopForm().getElementName()).append("',");
		output.append("'").append(tree.getElementName("hidden_x_i")).append("',");
		output.append("'").append(tree.getElementName("hidden_y_i")).append("',");
		output.append("window.frames['").append(tree.getElementName()).append(
				"']");
		output.append(");\n");
	}

	/**
	 * Renders the click and key event handlers of a node link.
	 */
	final void renderClickEvent(Appendable output, Tree tree, TreeNode node, int depth)
	{
		try
		{
			if (m_bRenderKeyEventHandlers)
			{
				output.append(" href='#'");
				output.append(" onclick='");
			    if (TestStepRecorder.isRecording())
				{
			        ArgumentList argument = new ArgumentList();
			        argument.add("treeTestId:", Long.toString(tree.getTestId()));
					if (m_bRenderIFrame)
					{
						argument.add("frameName", tree.getElementName());
					}
			        String argumentString = ArgumentList.encode(argument);
			        output.append(" recordClientEvent(\"")
				          .append(String.valueOf(node.getTestId())).append("\", \"")
				          .append(CLICK_FUNCT).append("\", ")
				          .append("\"treeTestId:").append(argumentString).append("\");");
				}
				renderOnclickItemUrl(output, tree, node);
				output.append("return false;'");
				output.append(" onkeypress='");
				renderOnclickItemUrl(output, tree, node);
				output.append("return false;'");

				//for accessibility support
				output.append(" title='");
    			output.append(SafeHTMLString.escapeAttribute(getNodeAltText(node, depth)));
				output.append("'");
			}
			else
			{
				output.append(" onclick='");
                if (TestStepRecorder.isRecording())
				{
                    ArgumentList argument = new ArgumentList();
                    argument.add("treeTestId:", Long.toString(tree.getTestId()));
					if (m_bRenderIFrame)
					{
						argument.add("frameName", tree.getElementName());
					}
                    String argumentString = ArgumentList.encode(argument);
                    output.append(" recordClientEvent(\"")
                          .append(String.valueOf(node.getTestId())).append("\", \"")
                          .append(CLICK_FUNCT).append("\", ")
                          .append("\"treeTestId:").append(argumentString).append("\");");                }
				renderOnclickItemUrl(output, tree, node);
				output.append("'");
			}
		}
		catch (IOException e)
		{
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * StringBuffer overload for callers without IOException handling; any IOException is rethrown
	 * unchecked.
	 */
	protected void renderOnclickItemUrl(StringBuffer output, Tree tree,
			TreeNode node)
	{
		try
		{
			renderOnclickItemUrl((Appendable) output, tree, node);
		}
		catch (IOException e)
		{
			throw new WrapperRuntimeException(e);
		}
	}

	protected void renderOnclickItemUrl(Appendable output, Tree tree,
			TreeNode node) throws IOException
	{
		// In iframe mode the row lives in the iframe while the script functions were written into
		// the outer page, so the call goes through "parent.".
		if (m_bRenderIFrame)
			output.append("parent.");
		output.append(tree.getFunctionName(CLICK_FUNCT));
		output.append("(this,event);");

	}

	protected void renderOnFocusItemUrl(StringBuffer output, Tree tree,
			TreeNode node)
	{
		try
		{
			renderOnFocusItemUrl((Appendable) output, tree, node);
		}
		catch (IOException e)
		{
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * A connector toggles: an expanded node calls the Collapse function, and any other node the
	 * Expand function.
	 */
	protected void renderOnFocusItemUrl(Appendable output, Tree tree,
			TreeNode node) throws IOException
	{
		if (m_bRenderIFrame)
			output.append("parent.");
		if (node.getNodeState() == TreeNode.STATE_EXPANDED)
			output.append(tree.getFunctionName(COLLAPSE_FUNCT));
		else
			output.append(tree.getFunctionName(EXPAND_FUNCT));
		output.append("(this);");

	}

	/**
	 * Links the connector image only when the tree and the node are enabled; otherwise the image
	 * is written bare. The action runs on mousedown while onclick just returns false, and the link
	 * id is the node's collapse or expand link id depending on its state.
	 */
	private final void renderConnectorEventAndImage(Appendable output,
			Tree tree, TreeNode node, String image) throws IOException
	{
		if (tree.isEnabled() && node.isEnabled())
		{
			output.append("<a href='#' onclick='return false' onmousedown='");
			
	        if (TestStepRecorder.isRecording())
			{
	           String methodName;
	           if (node.getNodeState() == TreeNode.STATE_EXPANDED)
	              methodName = COLLAPSE_FUNCT;
	           else
		          methodName = EXPAND_FUNCT;
	
	           ArgumentList argument = new ArgumentList();
	           argument.add("treeTestId:", Long.toString(tree.getTestId()));
			   if (m_bRenderIFrame)
			   {
				   argument.add("frameName", tree.getElementName());
			   }
	           String argumentString = ArgumentList.encode(argument);
	           output.append(" recordClientEvent(\"")
			         .append(String.valueOf(node.getTestId())).append("\", \"")
			         .append(methodName).append("\", ")
			         .append("\"treeTestId:").append(argumentString).append("\");");
			}
			renderOnFocusItemUrl(output, tree, node);
			output.append("'");
			if (m_bRenderKeyEventHandlers)
			{
				output.append(" onkeypress='");
				renderOnFocusItemUrl(output, tree, node);
				output.append("'");
			}
			
			if (node.getNodeState() == TreeNode.STATE_EXPANDED)
				output.append(" id=" + node.getCollapseLinkId());
			else
				output.append(" id=" + node.getExpandLinkId());

			renderTabIndex(output);	
			output.append(">");
		}
		output.append(image);
		if (tree.isEnabled() && node.isEnabled())
			output.append("</a>");
	}

	/**
	 * In a cluster tree with all accessibilities on, the anchor id is suffixed with the primary
	 * strategy label; renderShortcut adds the same suffix, so shortcuts and anchors still match.
	 */
	private final void renderAnchor(Appendable output, String name, String title)
			throws IOException
	{
		output.append("<a id='");
		if (this instanceof ClusterTreeTag
				&& AccessibilityService.isAllAccessibilitiesEnabled())
		{
			ClusterTree cluster = (ClusterTree) getControl();
			output.append(name + "_" + cluster.getPrimarystrategylabel());
		}
		else
		{
			output.append(name);
		}
		output.append("' style='visibility:none' href='#' tabindex='-1' title=\""+title+"\"></a>");
	}

	/**
	 * Shortcut without extra alt text.
	 */
	private final void renderShortcut(Appendable output, String anchorName,
			String image, PageContext context, String preTag, String postTag) throws IOException
	{
		renderShortcut(output, anchorName, image, context, preTag, postTag, null);
	}
	private final void renderShortcut(Appendable output, String anchorName,
			String image, PageContext context, String preTag, String postTag, String altText) throws IOException
	{
		if (preTag != null)
			output.append(preTag);
		// The image's alt text is the link text and the fallback title.
		String src = getImageUrl(image, context);
        String altInfo = ImageService.getAltText(src, context, getForm()
				.getNlsClass());
		output.append("<a href=\"#\"");
		output.append(" onclick=\"window.location.href='#");
		if (this instanceof ClusterTreeTag
				&& AccessibilityService.isAllAccessibilitiesEnabled())
		{
			ClusterTree cluster = (ClusterTree) getControl();
			output.append(anchorName + "_" + cluster.getPrimarystrategylabel());
		}
		else
		{
			output.append(anchorName);
		}
		output
				.append("';return false;\"");

		// provide tooltip and keyboard listener if enabled
		if (m_bRenderKeyEventHandlers)
		{
			String toolTipStr = null;
			if (AccessibilityService.isAllAccessibilitiesEnabled())
			{
				toolTipStr = ImageService.getAltText(src + TOOLTIPSTRINGFORACCESSIBILITYMODE, context, getForm().getNlsClass());
			}

			output.append(" onkeypress=\"window.location.href='#");
			if (this instanceof ClusterTreeTag
					&& AccessibilityService.isAllAccessibilitiesEnabled())
			{
				ClusterTree cluster = (ClusterTree) getControl();
				output.append(anchorName + "_"
						+ cluster.getPrimarystrategylabel());
			}
			else
			{
				output.append(anchorName);
			}
			output.append("';return false;\"");

			//for accessibility support. appent something like
			//'to next sibling' '' 'level 3'
			output.append(" title='");
			if (toolTipStr != null && toolTipStr.length()>0)
			{
				output.append(toolTipStr);
			}
			else
			{
				output.append(altInfo);
			}
			
			// With all accessibilities on, the level text is added only for the "to next" image,
			// followed by a phrase naming the cluster or browser tree.
			if (AccessibilityService.isAllAccessibilitiesEnabled())
			{			
				//append next_Level string if current image is a to-next-sibling image 
				if (image.equalsIgnoreCase(TONEXTIMG) 
						&& altText != null && altText.length()>0 )
				{			
					output.append(" "+altText);		
				}
				String titleAdditionString = null;
				if (this instanceof ClusterTreeTag)
				{
					ClusterTree cluster = (ClusterTree) getControl();
					titleAdditionString = " "
							+ getForm().getString("MSG_TITLE_OF") + " "
							+ getForm().getString("MSG_SMARTNAVIGATION_HEADER")
							+ " "
							+ getForm().getString("MSG_TREE_DISPLAY_NAME")
							+ " "
							+ getForm().getString("MSG_TITLE_FOR")
							+ " "
							+ cluster.getPrimarystrategylabel()
							+ " "
							+ getForm().getString("MSG_TITLE_CLUSTER");
				}
				else
				{
					titleAdditionString = " "
							+ getForm().getString("MSG_TITLE_OF")
							+ " "
							+ getForm().getString("MSG_TITLE_BROWERTREE_DISPLAY");
				}
				// append something like "of ... [strategy name] cluster".
				if (titleAdditionString != null
						&& titleAdditionString.length() > 0)
				{
					output.append(" " + titleAdditionString);
				}
			}
			output.append("'");
		}
		renderTabIndex(output);
		output.append(">").append(altInfo).append("</a>");
		if (postTag != null)
			output.append(postTag);
	}

	/**
	 * Subclasses may override the folder; when it starts with '/', the form's base URL is put in
	 * front of it by renderConnectorImage and getImageUrl(String, Tree).
	 */
	protected String getImageFolder(Tree tree)
	{
		return STR_IMAGE_FOLDER;
	}

	/**
	 * These methods return file names only, and callers add the folder; each one that has a
	 * deactivated file switches on tree.isEnabled(), while the load and space images have no
	 * deactivated file.
	 */
	protected String getIImage(Tree tree)
	{
		return tree.isEnabled() ? STR_I : STR_I_DEACTIVATED;
	}

	protected String getLImage(Tree tree)
	{
		return tree.isEnabled() ? STR_L : STR_L_DEACTIVATED;
	}

	protected String getLLoadImage(Tree tree)
	{
		return STR_L_LOAD;
	}

	protected String getLMinusImage(Tree tree)
	{
		return tree.isEnabled() ? STR_L_MINUS : STR_L_MINUS_DEACTIVATED;
	}

	protected String getLPlusImage(Tree tree)
	{
		return tree.isEnabled() ? STR_L_PLUS : STR_L_PLUS_DEACTIVATED;
	}

	protected String getLoadImage(Tree tree)
	{
		return STR_LOAD;
	}

	protected String getMinusImage(Tree tree)
	{
		return tree.isEnabled() ? STR_MINUS : STR_MINUS_DEACTIVATED;
	}

	protected String getPlusImage(Tree tree)
	{
		return tree.isEnabled() ? STR_PLUS : STR_PLUS_DEACTIVATED;
	}

	protected String getSpaceImage(Tree tree)
	{
		return STR_SPACE;
	}

	protected String getTImage(Tree tree)
	{
		return tree.isEnabled() ? STR_T : STR_T_DEACTIVATED;
	}

	protected String getTLoadImage(Tree tree)
	{
		return STR_T_LOAD;
	}

	protected String getTMinusImage(Tree tree)
	{
		return tree.isEnabled() ? STR_T_MINUS : STR_T_MINUS_DEACTIVATED;
	}

	protected String getTPlusImage(Tree tree)
	{
		return tree.isEnabled() ? STR_T_PLUS : STR_T_PLUS_DEACTIVATED;
	}

	/**
	 * Builds every connector tag and style string once per render so that node rendering only
	 * appends them.
	 */
	protected void setImages(Tree tree)
	{
		m_strConnectorSpace = renderConnectorImage(tree, getSpaceImage(tree));
		m_strConnectorI = renderConnectorImage(tree, getIImage(tree));
		m_strConnectorL = renderConnectorImage(tree, getLImage(tree));
		m_strConnectorT = renderConnectorImage(tree, getTImage(tree));
		m_strConnectorMinus = renderConnectorImage(tree, getMinusImage(tree));
		m_strConnectorTMinus = renderConnectorImage(tree, getTMinusImage(tree));
		m_strConnectorLMinus = renderConnectorImage(tree, getLMinusImage(tree));
		m_strConnectorPlus = renderConnectorImage(tree, getPlusImage(tree));
		m_strConnectorTPlus = renderConnectorImage(tree, getTPlusImage(tree));
		m_strConnectorLPlus = renderConnectorImage(tree, getLPlusImage(tree));

		// These three always use the deactivated files, even on an enabled tree, because they mark
		// inactive nodes.
		m_strConnectorLMinusDeactivated = renderConnectorImage(tree,
				STR_L_MINUS_DEACTIVATED);
		m_strConnectorTMinusDeactivated = renderConnectorImage(tree,
				STR_T_MINUS_DEACTIVATED);
		m_strConnectorMinusDeactivated = renderConnectorImage(tree,
				STR_MINUS_DEACTIVATED);

		m_strClassStyleSelected = renderStyle(tree, STYLE_SELECTED);
		m_strStyleNormal = renderStyle(tree, STYLE_NORMAL);
		m_strStyleDisabled = renderStyle(tree, STYLE_DISABLED);

		// If node width and height property were not specified use the T plus
		// image dimensions.
		String imageFolder = getImageFolder(tree);
		StringBuffer buf = new StringBuffer(48);
		buf.append(imageFolder).append(getTPlusImage(tree));
		Dimension dim = ImageService.getDimensions(buf.toString(), pageContext);

		if (dim != null)
		{
			if (m_strNodeWidth == null)
				tree.setNodeWidth(Integer.toString(dim.width));
			if (m_strNodeHeight == null)
				tree.setNodeHeight(Integer.toString(dim.height));
		}
	}

	/**
	 * Prints a notice with the tree's id to standard output and does nothing else.
	 */
	public static void displayTraceInfo(Tree tree)
	{
		// As of 5.2.5, this is deprecated
		System.out
				.println("As of 5.2.5, TreeTag.displayTraceInfo() is deprecated "
						+ tree.getId());
	}

	/**
	 * Returns an img tag for the folder plus the image name; alt text is added and escaped only
	 * when alt text is on, and the height is fixed with no width.
	 */
	private final String renderConnectorImage(Tree tree, String imageName)
	{
		StringBuffer output = new StringBuffer(80);

		StringBuffer buf = new StringBuffer(80);

		String imageFolder = getImageFolder(tree);
		if (imageFolder.charAt(0) == '/')
			buf.append(getForm().getBaseUrl());
		buf.append(imageFolder);
		buf.append(imageName);
		String strImageURL = getImageUrl(buf.toString(), pageContext);

		output.append("<img src=\"").append(strImageURL).append('"');

		if (m_bRenderAltTest)
		{
			output.append(" alt=\"");
			output.append(SafeHTMLString.escapeAttribute(ImageService.getAltText(strImageURL,
					pageContext, getForm().getNlsClass())));
			output.append("\"");
		}
		output.append(" height=\"").append(STR_NODE_IMAGE_HEIGHT).append(
				"\">");
		return output.toString();
	}

	/**
	 * Writes the node icon and then the status icon, each only if the node has one; with all
	 * accessibilities on, the icon's alt also carries the node's alt text.
	 */
	private final void renderIcons(Appendable output, TreeNode node)
			throws IOException
	{
		String strIconURL = node.getIcon();
		if (strIconURL != null)
		{
			String imgUrl = getImageUrl(strIconURL, pageContext);

			output.append("<img src=\"").append(imgUrl).append('"');

			if (m_bRenderAltTest)
			{
				output.append(" alt=\"");
				String altInfo = ImageService.getAltText(imgUrl,
						pageContext, getForm().getNlsClass());
				if (AccessibilityService.isAllAccessibilitiesEnabled())
				{
					int depth = node.getDepth();
					output.append(SafeHTMLString.escapeAttribute((altInfo + ' ' + getNodeAltText(node,
							depth))));
				}
				else
					output.append(SafeHTMLString.escapeAttribute((altInfo)));

				output.append("\"");
			}
			output.append(" border=\"0\" height=\"").append(
					STR_ICON_IMAGE_HEIGHT).append("\" width=\"").append(
					STR_ICON_IMAGE_WIDTH).append("\">");
		}
		String strStatusIconURL = node.getStatusIcon();
		if (strStatusIconURL != null)
		{
			String imgUrl = getImageUrl(strStatusIconURL, pageContext);

			output.append("<img src=\"").append(imgUrl).append('"');

			if (m_bRenderAltTest)
			{
				output.append(" alt=\"");
				output.append(SafeHTMLString.escapeAttribute(ImageService.getAltText(imgUrl,
						pageContext, getForm().getNlsClass())));
				output.append("\"");
			}
			output.append(" border=\"0\" height=\"").append(
					STR_ICON_IMAGE_HEIGHT).append("\">");
		}
	}

	/**
	 * The class part is always present because of the defaults, and the style part only when set:
	 * a selected node with neither set gives " class=defaultTreeSelectedStyle".
	 */
	private final String renderStyle(Tree tree, int type)
	{
		String strClass = null, strStyle = null;
		if (type == STYLE_SELECTED)
		{
			strClass = tree.getSelectedClass();
			if (strClass == null)
				strClass = DEFAULT_SELECTED_CLASS;
			strStyle = tree.getSelectedStyle();
		}
		else if (type == STYLE_DISABLED)
		{
			strClass = tree.getDisabledClass();
			if (strClass == null)
				strClass = DEFAULT_DISABLED_CLASS;
			strStyle = tree.getDisabledStyle();
		}
		else
		{
			strClass = tree.getNormalClass();
			if (strClass == null)
				strClass = DEFAULT_NORMAL_CLASS;
			strStyle = tree.getNormalStyle();
		}

		StringBuffer output = new StringBuffer(64);

		if (strClass != null)
			output.append(" class=").append(strClass);

		if (strStyle != null)
			output.append(" style=").append(strStyle);

		return output.toString();
	}

	/**
	 * Builds the spoken description from form messages: an optional "selected" prefix with all
	 * accessibilities on, then the node label, "expanded" when expanded, the level, and the
	 * position among siblings.
	 */
	private final String getNodeAltText(TreeNode node, int depth)
	{
		String strLabel = node.getLabel();
		int nCurrentPage;
		int nNumPages;
		StringBuffer buf = new StringBuffer();
		if (AccessibilityService.isAllAccessibilitiesEnabled())
		{
			Tree tree = (Tree) getControl();
			if (tree.isSelectedNode(node.getUniqueId()))
			{
				buf.append(getForm().getString("MSG_SELECTED") + " ");
			}
		}
		buf.append(getForm().getString("MSG_NODE", new Object[]{strLabel}));
		buf.append(", ");
		if (node.getNodeState() == TreeNode.STATE_EXPANDED)
		{
			buf.append(getForm().getString("MSG_EXPANDED"));
			buf.append(", ");
		}

		buf.append(getForm().getString("MSG_LEVEL",new Object[]{depth+""}));
		buf.append(", ");
		// position of the node among its siblings, like 'Item 1 of 5'
		nCurrentPage = 1;
		nNumPages = 1;
		// A node without a parent counts as item 1 of 1; the third of five children gives "3" and
		// "5".
		if (node.getParent() != null)
		{
			nCurrentPage = node.getParent().indexOf(node) + 1;
			nNumPages = node.getParent().getChildrenCount();
		}
		buf.append(getForm().getString("MSG_ITEM_STR",new Object[]{nCurrentPage+"", nNumPages+""}));
		return buf.toString();
	}

	/**
	 * A name with a leading backslash becomes an application URL without that backslash; a name
	 * starting with "http:\" or "https:\" is returned as is; any other name goes through the theme
	 * resolver, and only non-null results are cached, so a missing resource is resolved again on
	 * every call.
	 */
	private final String getImageUrl(String name, PageContext pageContext)
	{
		String strImageURL = null;
		if (name.startsWith("\\"))
		{
			strImageURL = Form.makeUrl(getForm().getPageContext().getRequest(), name
					.substring(1));
		}
		else if (name.toLowerCase().startsWith("http:\\")
				|| name.toLowerCase().startsWith("https:\\"))
		{
			strImageURL = name;
		}
		else
		{
			// if the image url is already computed, return the cached value
			strImageURL = (String) m_themeImageUrls.get(name);
			if (strImageURL == null)
			{
				strImageURL = BrandingService.getThemeResolver()
						.getResourcePath(name, pageContext, true);

				// cache the image url
				if (strImageURL != null)
				{
					m_themeImageUrls.put(name, strImageURL);
				}
			}
		}
		return strImageURL;
	}

	/**
	 * Joins the folder and the image name, with the base URL in front when the folder starts with
	 * '/', and resolves the result through the cached lookup.
	 */
	private final String getImageUrl(String imageName, Tree tree)
	{
		StringBuffer buf = new StringBuffer(80);
		String imageFolder = getImageFolder(tree);
		if (imageFolder.charAt(0) == '/')
			buf.append(getForm().getBaseUrl());
		buf.append(imageFolder);
		buf.append(imageName);
		return getImageUrl(buf.toString(), pageContext);
	}

	/**
	 * True whenever the request carries EXPAND_TREE_ELEMENT_NAME, whatever its value.
	 */
	private boolean isInlineExpand()
	{
		if (getForm().getPageContext().getRequest().getParameter(
				"EXPAND_TREE_ELEMENT_NAME") != null)
			return true;
		return false;
	}
}
