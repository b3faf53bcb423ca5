package com.seldevia.web.form.control;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This is an implement of &lt;paneset&gt;. User can define panes within the tag
 * of &lt;paneset&gt;.
 * 
 * <br>
 * <p>
 * <b>XML Syntax: </b>
 * <li>&lt;paneset&gt; <b>must</b> be not empty.</li>
 * 
 * <pre>
 * &lt;paneset cols="X,Y,Z"&gt;
 *   List of &lt;pane&gt;
 *
 * &lt;/paneset&gt;
 * 
 * &lt;paneset rows="M,N,O"&gt;
 *   List of &lt;pane&gt;
 * 
 * &lt;/paneset&gt;
 * </pre>
 * <li>&lt;pane&gt; <b>must</b> be defined within &lt;paneset&gt;.</li>
 * 
 * </p>
 */
public class Paneset extends Pane 
{
    /*-----------------------------------------------------------------------
   	                     Protected Constants
	-----------------------------------------------------------------------*/
    protected static final String DEFAULT_OUTERMOST_TOP_PADDING = "25"; //$NON-NLS-1$

    protected static final String DEFAULT_OUTERMOST_BOTTOM_PADDING = "25"; //$NON-NLS-1$

    protected static final String DEFAULT_OUTERMOST_LEFT_PADDING = "130"; //$NON-NLS-1$

    protected static final String DEFAULT_OUTERMOST_RIGHT_PADDING = "130"; //$NON-NLS-1$

    protected static final String DEFAULT_INNER_TOP_PADDING = "0"; //$NON-NLS-1$

    protected static final String DEFAULT_INNER_BOTTOM_PADDING = "0"; //$NON-NLS-1$

    protected static final String DEFAULT_INNER_LEFT_PADDING = "0"; //$NON-NLS-1$

    protected static final String DEFAULT_INNER_RIGHT_PADDING = "0"; //$NON-NLS-1$

	protected static final String LEFT_PADDING = "leftpadding"; //$NON-NLS-1$

    protected static final String RIGHT_PADDING = "rightpadding"; //$NON-NLS-1$

    protected static final String TOP_PADDING = "toppadding"; //$NON-NLS-1$

    protected static final String BOTTOM_PADDING = "bottompadding"; //$NON-NLS-1$

    protected static final String OUTERMOST_PADDING_CONFIG = "panesetcontrolconfig.outermostpaneset."; //$NON-NLS-1$

    protected static final String INNER_PADDING_CONFIG = "panesetcontrolconfig.innerpaneset."; //$NON-NLS-1$

    /** A constant defined for "auto" */
    protected static final String AUTO = "*"; //$NON-NLS-1$

	/*-----------------------------------------------------------------------
	         	                 Private Constants
	-----------------------------------------------------------------------*/
    private static final String FIXHORIZONTALABSPOS = "fixHorizontalAbsPos"; //$NON-NLS-1$

    private static final String FIXHORIZONTALLEFTABSPOS = "fixHorizontalLeftAbsPos"; //$NON-NLS-1$

    private static final String FIXHORIZONTALRIGHTABSPOS = "fixHorizontalRightAbsPos"; //$NON-NLS-1$

	private static final String COMMA_SEPARATOR = ",";  //$NON-NLS-1$
	
	private static final String NULL_STR = "null"; //$NON-NLS-1$
	
	/**
	 * A padding or minimum still at this value has not been set.
	 */
	private static final int UNDEFINED = -1;
	
    /*-----------------------------------------------------------------------
                     Private Members
 -----------------------------------------------------------------------*/
    private int m_nCurrentTop = 0;

    private int m_nCurrentLeft = 0;

    private int m_nCurrentPaneIndex = 0;

    private List m_listCols = null;

    private List m_listRows = null;

    private List m_listPaneAndPaneset = new ArrayList();

    private Boolean m_bIsTopPaneset = null;

    private boolean m_bContainAutoHeightPane = false;

    private boolean m_bContainAutoWidthPane = false;

    /**
     * true while offsets are still measured from the leading edge, before any '*' pane is met.
     */
    private boolean m_bCalculatingTopOrLeft = true;
    
    private HashMap m_PanePositionMap = null;

    private String m_strWidth = null;

    private String m_strHeight = null;

    private String m_strTop = null;

    private String m_strBottom = null;

    private String m_strLeft = null;

    private String m_strRight = null;

    private String m_strCols = null;

    private String m_strRows = null;

    private int m_nTopPadding = UNDEFINED;

    private int m_nRightPadding = UNDEFINED;

    private int m_nBottomPadding = UNDEFINED;

    private int m_nLeftPadding = UNDEFINED;

    private int m_nMinHeight = UNDEFINED;

    private int m_nMinWidth = UNDEFINED;

    /*-----------------------------------------------------------------------
                     Getters and Setters
   -----------------------------------------------------------------------*/

    public String getCols()
    {
        return m_strCols;
    }

    /**
     * Set the string containing the information about the widths of each panes
     * within the paneset. It is a comma separated list of lengths, where *
     * stands for 'auto'. only one can be set at a time, either cols or rows
     * 
     * @param cols
     */
    public void setCols(String cols)
    {
        // Re-setting the same value, compared case-insensitively, keeps the existing lists and
        // map. A different value rebuilds both and drops registered panes. The rows check runs
        // only after the assignment, so a rejected call still leaves cols stored.
        if ((m_strCols == null) || (!m_strCols.equalsIgnoreCase(cols)))
        {
        	m_strCols = cols;
        	initColsList(cols);
        	initPanePositionItemMap();
        }

        // Pane Set can either have columns or rows defined but not too
        // at the same time
        if (m_strRows != null)
            throw new IllegalStateException(
                    "Only cols or rows attribute can be set at a time!"); //$NON-NLS-1$
    }

    public String getRows()
    {
        return m_strRows;
    }

    /**
     * Set the string containing the information about the heights of each panes
     * within the paneset. It is a comma separated list of lengths, where *
     * stands for 'auto'. only one can be set at a time, either cols or rows
     * 
     * @param rows
     */
    public void setRows(String rows)
    {
        // Same rules as setCols: a changed value rebuilds the lists and the map, and the cols
        // check comes after the assignment.
        if ((m_strRows == null) || (!m_strRows.equalsIgnoreCase(rows)))
        {
        	m_strRows = rows;
        	initRowsList(rows);
        	initPanePositionItemMap();
        }

        // Pane Set can either have columns or rows defined but not too
        // at the same time
        if (m_strCols != null)
            throw new IllegalStateException(
                    "Only cols or rows attribute can be set at a time!"); //$NON-NLS-1$
    }

    public int getTopPadding()
    {
        return m_nTopPadding;
    }

    public void setTopPadding(int padding)
    {
        // Negative values are ignored, so the padding stays UNDEFINED (-1) and getTop falls
        // through to the configured defaults.
        if (padding >= 0)
        	m_nTopPadding = padding;
    }

    public int getRightPadding()
    {
        return m_nRightPadding;
    }

    public void setRightPadding(int padding)
    {
        if (padding >= 0)
        	m_nRightPadding = padding;
    }

    public int getBottomPadding()
    {
        return m_nBottomPadding;
    }

    public void setBottomPadding(int padding)
    {
        if (padding >= 0)
        	m_nBottomPadding = padding;
    }

    public int getLeftPadding()
    {
        return m_nLeftPadding;
    }

    public void setLeftPadding(int padding)
    {
        if (padding >= 0)
        	m_nLeftPadding = padding;
    }

    /**
     * Retrieve the mininum height needed for this Pane
     */
    public int getMinHeight()
    {
        // An unset minimum resolves to 300 on first read and is then stored.
        if (m_nMinHeight == UNDEFINED)
        	m_nMinHeight = 300;

        return m_nMinHeight;
    }

    /**
     * Set the minimum height for this Pane.
     * 
     * @param minHeight
     *            an int value indicating the minimum height required in order
     *            to render the content inside the pane
     */
    public void setMinHeight(int minHeight)
    {
        // Negative values, including UNDEFINED, become 300 rather than being stored.
        m_nMinHeight = getMinHeight(minHeight);
    }

    /**
     * Retrieve the mininum width needed for this Pane
     */
    public int getMinWidth()
    {
        if (m_nMinWidth == UNDEFINED)
            m_nMinWidth = 300;

        return m_nMinWidth;
    }

    /**
     * Set the minimum width for this Pane.
     * 
     * @param minWidth
     *            an int value indicating the minimum width required in order
     *            to render the content inside the pane
     */
    public void setMinWidth(int minWidth)
    {
        m_nMinWidth = getMinWidth(minWidth);
    }

    public String getWidth()
    {
        // A nested paneset takes its width from its parent's position item and caches it. An
        // outermost paneset stays null.
        if (m_strWidth == null)
        {
            Paneset pObj = getPaneset();
            if (pObj != null)
                m_strWidth = pObj.getWidth(getName());
        }

        return m_strWidth;
    }

    public String getHeight()
    {
        if (m_strHeight == null)
        {
            Paneset pObj = getPaneset();
            if (pObj != null)
                m_strHeight = pObj.getHeight(getName());
        }

        return m_strHeight;
    }

    public String getTop()
    {
        // The result is cached after the first call. The precedence is: position assigned by a
        // parent paneset, then 0 for the top form of a modal popup, then an explicit padding, then
        // configured defaults. The defaults differ for outermost and inner panesets.
        if (m_strTop == null)
        {
            Paneset pObj = getPaneset();

            if (pObj != null)
            {
                m_strTop = pObj.getTop(getName());
            }
            else if (getForm().getFormRequest().isInModalPopupMode()
                    && (getForm().getTopForm() == getForm()))
            {
                // A top-level modal popup form gets no outer padding, whatever padding or
                // configuration says.
                m_strTop = "0"; //$NON-NLS-1$
            }
            else if (getTopPadding() != UNDEFINED)
            {
                m_strTop = Integer.toString(getTopPadding());
            }
            else
            {
                if (isTopPaneset())
                {
                    m_strTop = getDefaultPadding(
                            OUTERMOST_PADDING_CONFIG + TOP_PADDING,
                            DEFAULT_OUTERMOST_TOP_PADDING);
                }
                else
                {
                    m_strTop = getDefaultPadding(
                            INNER_PADDING_CONFIG + TOP_PADDING,
                            DEFAULT_INNER_TOP_PADDING);
                }
            }
        }

        return m_strTop;
    }

    public String getBottom()
    {
        // Same precedence and caching as getTop.
        if (m_strBottom == null)
        {
            Paneset pObj = getPaneset();
            if (pObj != null)
            {
                m_strBottom = pObj.getBottom(getName());
            }
            else if (getForm().getFormRequest().isInModalPopupMode()
                    && (getForm().getTopForm() == getForm()))
            {
                m_strBottom = "0"; //$NON-NLS-1$
            }
            else if (getBottomPadding() != UNDEFINED)
            {
                m_strBottom = Integer.toString(getBottomPadding());
            }
            else
            {
                if (isTopPaneset())
                {
                    m_strBottom = getDefaultPadding(
                            OUTERMOST_PADDING_CONFIG + BOTTOM_PADDING,
                            DEFAULT_OUTERMOST_BOTTOM_PADDING);
                }
                else
                {
                    m_strBottom = getDefaultPadding(
                            INNER_PADDING_CONFIG + BOTTOM_PADDING,
                            DEFAULT_INNER_BOTTOM_PADDING);
                }
            }
        }

        return m_strBottom;
    }

    public String getLeft()
    {
        // Same precedence and caching as getTop.
        if (m_strLeft == null)
        {
            Paneset pObj = getPaneset();

            if (pObj != null)
            {
                m_strLeft = pObj.getLeft(getName());
            }
            else if (getForm().getFormRequest().isInModalPopupMode()
                    && (getForm().getTopForm() == getForm()))
            {
            	m_strLeft="0"; //$NON-NLS-1$
            }
            else if (getLeftPadding() != UNDEFINED)
            {
            	m_strLeft = Integer.toString(getLeftPadding());
            }
            else
            {
                if (isTopPaneset())
                {
                    m_strLeft = getDefaultPadding(
                            OUTERMOST_PADDING_CONFIG + LEFT_PADDING,
                            DEFAULT_OUTERMOST_LEFT_PADDING);
                }
                else
                {
                    m_strLeft = getDefaultPadding(
                            INNER_PADDING_CONFIG + LEFT_PADDING,
                            DEFAULT_INNER_LEFT_PADDING);

                }
            }
        }

        return m_strLeft;
    }

    public String getRight()
    {
        // Same precedence and caching as getTop.
        if (m_strRight == null)
        {
            Paneset pObj = getPaneset();
            if (pObj != null)
            {
                m_strRight = pObj.getRight(getName());
            }
            else if (getForm().getFormRequest().isInModalPopupMode()  && (getForm().getTopForm() == getForm()))
            {
            	m_strRight = "0"; //$NON-NLS-1$
            }
            else if (getRightPadding() != UNDEFINED)
            {
            	m_strRight = Integer.toString(getRightPadding());
            }
            else
            {
                if (isTopPaneset())
                {
                    m_strRight = getDefaultPadding(
                            OUTERMOST_PADDING_CONFIG + RIGHT_PADDING,
                            DEFAULT_OUTERMOST_RIGHT_PADDING);
                }
                else
                {
                    m_strRight = getDefaultPadding(
                            INNER_PADDING_CONFIG + RIGHT_PADDING,
                            DEFAULT_INNER_RIGHT_PADDING);
                }
            }
        }

        return m_strRight;
    }

    public String getDefaultPadding(String configString, String defPadding)
    {
        // The config value is used as given, unparsed. The literal default applies only when the
        // lookup returns null.
        String paddingStr = ConfigService.getConfigLookup().lookupString(
                configString, new Context());

        if (paddingStr == null)
        {
        	paddingStr = defPadding;
        }

        return paddingStr;
    }

    /**
     * The pane must have been added through addPane. Otherwise the lookup returns null and the
     * cast call fails.
     */
    public String getWidth(String paneName)
    {
        return ((PanePositionItem) getPanePositionItemLookup().get(paneName))
                .getWidth();
    }

    public String getHeight(String paneName)
    {
        return ((PanePositionItem) getPanePositionItemLookup().get(paneName))
                .getHeight();
    }

    public String getTop(String paneName)
    {
        return ((PanePositionItem) getPanePositionItemLookup().get(paneName))
                .getTop();
    }

    public String getBottom(String paneName)
    {
        return ((PanePositionItem) getPanePositionItemLookup().get(paneName))
                .getBottom();
    }

    public String getLeft(String paneName)
    {
        return ((PanePositionItem) getPanePositionItemLookup().get(paneName))
                .getLeft();
    }

    public String getRight(String paneName)
    {
        return ((PanePositionItem) getPanePositionItemLookup().get(paneName))
                .getRight();
    }

    protected List getRowsList()
    {
        return m_listRows;
    }

    protected List getColsList()
    {
        return m_listCols;
    }

    protected List getPane()
    {
        return m_listPaneAndPaneset;
    }

    /**
     * Add appropriate scripts for all down level paneset contained in this
     * paneset into the given buffer.
     * 
     * @param buffer
     */
    void appendFixAbsPosScript(StringBuffer buffer)
    {
        // Neighbour names can only be resolved once every pane is registered, so they are
        // refreshed here, just before the script is written.
        updateChildrenPane();

        List paneList = getPane();
        String paneName = null;
        Pane pane = null;
        Object paneObj = null;

        // Go through all paneset and add fixAbsPos into the script buffer
        for (int ix = 0, nSize = paneList.size(); ix < nSize; ix++)
        {
            paneObj = paneList.get(ix);
            pane = (Pane) paneObj;
            paneName = pane.getName();
            appendFixAbsPosScript(buffer, paneName);

            if (paneObj instanceof Paneset)
            {
                Paneset paneset = (Paneset) paneObj;
                // Nested panesets are written depth-first, after their own entry in this paneset.
                paneset.appendFixAbsPosScript(buffer);
            }
        }
    }

    /**
     * Append the sub parts of the Fix Abs Pos script for given pane into the
     * buffer. A pane without a container gets a fixAbsPos (or fixAbsRTLPos)
     * call with the paneset's paddings and minimum sizes. Otherwise the
     * horizontal (fixHorizontalAbsPos, fixHorizontalLeftAbsPos,
     * fixHorizontalRightAbsPos) and vertical (fixVerticalAbsPos) calls are
     * appended depending on the position of the pane in the paneset.
     * 
     * @param buffer -
     *            a StringBuffer that will hold the Java Script
     * @param paneName -
     *            a String indicating the name of the pane
     */
    void appendFixAbsPosScript(StringBuffer buffer, String paneName)
    {
        boolean bRightToLeftLocale = LocaleService.isRightToLeftLocale();

        // A null container name comes back both for panes not registered here and for items
        // without a container.
        String containerID = getContainerName(paneName);

        // A pane without a container is positioned on its own
        if (containerID == null)
        {
            // The arguments are top, trailing, bottom, leading, minHeight and minWidth. Left and
            // right swap in a right-to-left locale so that the second argument is always the side
            // opposite the text start.
            buffer
                    .append(bRightToLeftLocale ? "fixAbsRTLPos(" : "fixAbsPos("). //$NON-NLS-1$ //$NON-NLS-2$
                    append(encodePaneName(paneName)).append(
                             COMMA_SEPARATOR).append(getTop());
            buffer.append(COMMA_SEPARATOR).append(
                    bRightToLeftLocale ? getLeft() : getRight()).append(
                    COMMA_SEPARATOR).append(
                    getBottom()).append(COMMA_SEPARATOR).append(
                    bRightToLeftLocale ? getRight() : getLeft()).append(
                    COMMA_SEPARATOR).
                    		append(Integer.toString(this.getMinHeight())).append(COMMA_SEPARATOR).
                    		append(Integer.toString(this.getMinWidth()));

            // The extra 'true' argument is added only for an outermost paneset with a reference
            // count above 1.
            if (isContainedByInclusion())
                buffer.append(COMMA_SEPARATOR).append(true);

            buffer.append("); "); //$NON-NLS-1$
        }
        else
        {
            // Append the Horizontal part of the script
            appendFixAbsPosScript_Horizontal(buffer, paneName);

            // Append the Vertical part of the script
            appendFixAbsPosScript_Vertical(buffer, paneName);
        }
    }

    void addPane(Pane pane)
    {
        if (pane != null)
        {
            String paneName = pane.getName();
            Map panePositionItemLookup = getPanePositionItemLookup();

            // addPane needs cols or rows to have been set first. Without either, the map is null.
            if (panePositionItemLookup == null)
                throw new IllegalStateException(
                        "Either cols or rows attribute should be set!"); //$NON-NLS-1$
            else if (!panePositionItemLookup.containsKey(paneName))
            {
                // The item takes the next sequential index, which selects its length token. A pane
                // name already in the map is ignored and consumes no index.
                PanePositionItem item = new PanePositionItem(getName(),
                        paneName, m_nCurrentPaneIndex);

                // Validation to make sure the height or width is defined
                // either by parent or itself
                validateLengthDefined(item);

                // Fill in the absolute position
                fillInAbsPosition(item);

                // The index advances only once the item is stored, keeping indexes equal to
                // positions in getPane().
                panePositionItemLookup.put(paneName, item);
                m_nCurrentPaneIndex++;

                // Validation to make sure there is only one Pane contains
                // 'auto' height
                validateSingleAutoHeight(item);

                // Validation to make sure there is only one Pane contains
                // 'auto' width
                validateSingleAutoWidth(item);

                // Panes are appended in index order. The neighbour lookups by index in
                // getPrevPaneName and getNextPaneName rely on this.
                getPane().add(pane);
            }
        }
    }

    Map getPanePositionItemLookup()
    {
        return m_PanePositionMap;
    }

    boolean isContainedByInclusion()
    {
        // This is true only for an outermost paneset referenced more than once.
        return ((getReferenceCount() > 1) && isTopPaneset());
    }

    boolean isHeightDefined()
    {
        return (getRows() != null);
    }

    boolean isTopPaneset()
    {
        // The result is cached on first call. A parent assigned afterwards does not change it.
        if (m_bIsTopPaneset == null)
            m_bIsTopPaneset = (getPaneset() == null) ? Boolean.TRUE
                    : Boolean.FALSE;

        return m_bIsTopPaneset.booleanValue();
    }

    void updateChildrenPane()
    {
        Collection coll = getPanePositionItemLookup().values();

        for (Iterator ix = coll.iterator(); ix.hasNext();)
        {
            updatePanePositionItem((PanePositionItem) ix.next());
        }
    }

    private int getMinHeight(int minHeight)
    {
        int min = minHeight;

        if (minHeight < 0)
            min = 300;

        return min;
    }

    private int getMinWidth(int minWidth)
    {
        int min = minWidth;

        if (minWidth < 0)
            min = 300;

        return min;
    }

    private String getNextPaneName(int panePositionIndex)
    {
        // The caller checks hasNextPane first. The index is also the position in getPane().
        return ((Pane) getPane().get(panePositionIndex + 1)).getName();
    }

    private boolean hasNextPane(int panePositionIndex)
    {
        return (getPane().size() > panePositionIndex + 1);
    }

    private String getPrevPaneName(int panePositionIndex)
    {
        return ((Pane) getPane().get(panePositionIndex - 1)).getName();
    }

    private boolean hasPrevPane(int panePositionIndex)
    {
        return (panePositionIndex > 0);
    }

    private void appendFixAbsPosScript_Horizontal(StringBuffer buffer,
            String paneName)
    {
        boolean bRightToLeftLocale = LocaleService.isRightToLeftLocale();

        if (fixHorizontalPos(paneName))
            appendFixAbsPosScript_Horizontal(buffer, paneName,
                    FIXHORIZONTALABSPOS);

        // The left-edge fix applies only to left-to-right locales, and only when the item has no
        // left offset, meaning it is anchored from the right.
        if ((!bRightToLeftLocale) && fixHorizontalLeftPos(paneName))
            appendFixAbsPosScript_Horizontal(buffer, paneName,
                    FIXHORIZONTALLEFTABSPOS);

        // This mirrors the left-edge case for right-to-left locales, where an empty right offset
        // means the item is anchored from the left.
        if (bRightToLeftLocale && fixHorizontalRightPos(paneName))
            appendFixAbsPosScript_Horizontal(buffer, paneName,
                    FIXHORIZONTALRIGHTABSPOS);
    }

    private void appendFixAbsPosScript_Horizontal(StringBuffer buffer,
            String paneName, String method)
    {
        boolean bRightToLeftLocale = LocaleService.isRightToLeftLocale();

        // The neighbour arguments are passed in visual order. The right-to-left case swaps them so
        // the first always names the pane on the leading side.
        buffer.append(method).append("("). //$NON-NLS-1$
                append(encodePaneName(paneName)).append(COMMA_SEPARATOR).append(
                encodePaneName(bRightToLeftLocale ? getRightPaneName(paneName)
                        : getLeftPaneName(paneName)));

        buffer.append(COMMA_SEPARATOR).append(
                encodePaneName(bRightToLeftLocale ? getLeftPaneName(paneName)
                        : getRightPaneName(paneName)));

        buffer.append(COMMA_SEPARATOR).append(
                encodePaneName(getContainerName(paneName)));

        buffer.append("); "); //$NON-NLS-1$
    }

    private void appendFixAbsPosScript_Vertical(StringBuffer buffer,
            String paneName)
    {
        if (fixVerticalPos(paneName))
        {
            buffer.append("fixVerticalAbsPos("). //$NON-NLS-1$
                    append(encodePaneName(paneName)).
                    append(COMMA_SEPARATOR).append(
                            encodePaneName(getTopPaneName(paneName))).append(
                            COMMA_SEPARATOR).append(
                            encodePaneName(getBottomPaneName(paneName)))
                    .append(COMMA_SEPARATOR).append(
                            encodePaneName(getContainerName(paneName)));
            buffer.append("); "); //$NON-NLS-1$
        }
    }

    private String encodePaneName(String paneName)
    {
        String encodedPaneName = null;

        // A missing neighbour becomes the script literal null rather than a quoted string.
        if (paneName == null)
            encodedPaneName = NULL_STR;
        else
            encodedPaneName = quoteString(paneName);

        return encodedPaneName;
    }

    private boolean fixHorizontalPos(String paneName)
    {
        return ((PanePositionItem) getPanePositionItemLookup().get(paneName))
                .isHorizontalPosFixed();
    }

    private boolean fixHorizontalLeftPos(String paneName)
    {
        String left = ((PanePositionItem) getPanePositionItemLookup().get(
                paneName)).getLeft();

        return ((left == null) || (left.length() == 0));
    }

    private boolean fixHorizontalRightPos(String paneName)
    {
        String right = ((PanePositionItem) getPanePositionItemLookup().get(
                paneName)).getRight();

        return ((right == null) || (right.length() == 0));
    }

    private boolean fixVerticalPos(String paneName)
    {
        return ((PanePositionItem) getPanePositionItemLookup().get(paneName))
                .isVerticalPosFixed();
    }

    private String getTopPaneName(String paneName)
    {
        return ((PanePositionItem) getPanePositionItemLookup().get(paneName))
                .getTopPaneName();
    }

    private String getBottomPaneName(String paneName)
    {
        return ((PanePositionItem) getPanePositionItemLookup().get(paneName))
                .getBottomPaneName();
    }

    private String getLeftPaneName(String paneName)
    {
        return ((PanePositionItem) getPanePositionItemLookup().get(paneName))
                .getLeftPaneName();
    }

    private String getRightPaneName(String paneName)
    {
        return ((PanePositionItem) getPanePositionItemLookup().get(paneName))
                .getRightPaneName();
    }

    private String getContainerName(String paneName)
    {
        String containerName = null;
        PanePositionItem item = ((PanePositionItem) getPanePositionItemLookup()
                .get(paneName));

        if (item != null)
            containerName = item.getContainerName();

        return containerName;
    }

    /**
     * Fill in the absolute position (top, bottom, left, right) for given
     * PanePositionItem
     * 
     * @param item
     */
    private void fillInAbsPosition(PanePositionItem item)
    {
        if (isHeightDefined())
            fillInVerticalPosition(item);
        else
            fillInHorizontalPosition(item);
    }

    private void fillInHorizontalPosition(PanePositionItem item)
    {
        boolean bRightToLeftLocale = LocaleService.isRightToLeftLocale();

        // Retrieve the length for the pane
        int nPaneIndex = item.getPaneIndex();
        // The pane index selects this pane's token from the cols list. Offsets are laid out from
        // the leading edge until the first '*' pane. For cols "100,*,50" the first pane gets left
        // 0 and width 100. The second gets left 100, right 50 and width '*'. The third gets right
        // 0 and width 50.
        String strLengh = (String) m_listCols.get(nPaneIndex);

        // This flag turns false permanently at the first '*' pane. Every later pane of this
        // paneset is then anchored from the trailing edge instead of the leading one.
        if (m_bCalculatingTopOrLeft)
        {
            if (!AUTO.equalsIgnoreCase(strLengh))
            {
                // Set the left and width
                if (bRightToLeftLocale)
                    item.setRight(Integer.toString(m_nCurrentLeft));
                else
                    item.setLeft(Integer.toString(m_nCurrentLeft));
                item.setWidth(strLengh);

                // Adjust the current left for the next item
                m_nCurrentLeft += getParseInt(strLengh);
            }
            else
            {
                // Set the width to 'auto'
                item.setWidth(AUTO);

                // Set the left and right
                if (bRightToLeftLocale)
                {
                    item.setRight(Integer.toString(m_nCurrentLeft));
                    item.setLeft(Integer.toString(getRightValue(nPaneIndex)));
                }
                else
                {
                    item.setLeft(Integer.toString(m_nCurrentLeft));
                    item.setRight(Integer.toString(getRightValue(nPaneIndex)));
                }

                // No more setting Left and Width from the left
                m_bCalculatingTopOrLeft = false;
            }
        }
        else
        {
            // Set the right
            if (bRightToLeftLocale)
                item.setLeft(Integer.toString(getRightValue(nPaneIndex)));
            else
                item.setRight(Integer.toString(getRightValue(nPaneIndex)));

            // Set the width
            item.setWidth(strLengh);
        }
    }

    private void fillInVerticalPosition(PanePositionItem item)
    {
        // Retrieve the index of the pane and retrieve its length
        int nPaneIndex = item.getPaneIndex();
        String strLengh = (String) m_listRows.get(nPaneIndex);

        // Same scheme as the horizontal case but along rows. For rows "40,*,20" the tops are 0 and
        // 40, the '*' pane gets bottom 20, and the last pane gets bottom 0.
        if (m_bCalculatingTopOrLeft)
        {
            if (!AUTO.equalsIgnoreCase(strLengh))
            {
                // Set the top and height
                item.setTop(Integer.toString(m_nCurrentTop));
                item.setHeight(strLengh);

                // Adjust the current top for the next item
                m_nCurrentTop += getParseInt(strLengh);
            }
            else
            {
                // Set the height to 'auto'
                item.setHeight(AUTO);

                // Set the top and bottom
                item.setTop(Integer.toString(m_nCurrentTop));
                item.setBottom(Integer.toString(getBottomValue(nPaneIndex)));

                // no more adding to the top
                m_bCalculatingTopOrLeft = false;
            }
        }
        else
        {
            // Set the bottom
            item.setBottom(Integer.toString(getBottomValue(nPaneIndex)));

            // Set the height
            item.setHeight(strLengh);
        }
    }

    /**
     * Use to calculate the sum of the position below the given index (zero
     * based)
     */
    private int getBottomValue(int nPaneIndex)
    {
        return getBottomOrRightValue(m_listRows, nPaneIndex);
    }

    /**
     * Use to calculate the sum of the position to the right of the given index
     * (zero based)
     */
    private int getRightValue(int nPaneIndex)
    {
        return getBottomOrRightValue(m_listCols, nPaneIndex);
    }

    /**
     * Calculate the sum of the value from the last position to the given index
     * (zero based)
     */
    private int getBottomOrRightValue(List list, int nPaneIndex)
    {
        // Sums the tokens strictly after nPaneIndex, walking back from the end. For "100,*,50,30"
        // at index 1 the result is 80. The last index, or any index beyond it, yields 0.
        int value = 0;
        int nLastIndex = list.size() - 1;

        if (nPaneIndex < nLastIndex)
        {
            for (int ix = nLastIndex; ix > nPaneIndex; ix--)
            {
                value += getParseInt((String) list.get(ix));
            }
        }

        return value;
    }

    private int getParseInt(final String strLength)
    {
        // A token that is not an integer, such as '*' or "50px", counts as 0 instead of failing.
        int length = 0;
        try
        {
            // Not all col/row strings consist only of numbers,
            // e.g. the 'auto' value
            length= Integer.parseInt(strLength);
        }
        catch (NumberFormatException e)
        {
            // do nothing
        }
        
        return length;
    }

    /**
     * Initialize the ColsList based on given string.
     * 
     * @param cols
     */
    private void initColsList(String cols)
    {
    	m_listCols = new ArrayList();
        initLengthList(m_listCols, cols);
    }

    /**
     * Initialize the PanePositionItemMap with the initial capacity. It is
     * calculated by by getting rows.size() or cols.size().
     */
    private void initPanePositionItemMap()
    {
        // This depends on the list that was just initialised, so it must run after initColsList or
        // initRowsList. Replacing the map discards any panes already added.
        if (isHeightDefined())
            m_PanePositionMap = new HashMap(m_listRows.size());
        else
            m_PanePositionMap = new HashMap(m_listCols.size());
    }

    /**
     * Initialize the RowsList based on given string.
     * 
     * @param rows
     */
    private void initRowsList(String rows)
    {
    	m_listRows = new ArrayList();
        initLengthList(m_listRows, rows);
    }

    /**
     * Initialize the LengthList based on given list and lengths.
     * 
     * @param list
     * @param lengths
     */
    private void initLengthList(List list, String lengths)
    {
        // StringTokenizer drops empty tokens, so "100,,50" gives two entries and shifts later
        // panes' indexes. Each token is trimmed, so " 100" and "100" are equivalent.
        StringTokenizer st = new StringTokenizer(lengths, COMMA_SEPARATOR);
        while (st.hasMoreTokens())
        {
            list.add(st.nextToken().trim());
        }
    }

    private String quoteString(String name)
    {
        // The name is wrapped in double quotes as given. Quote characters inside the name are not
        // escaped.
        StringBuffer buffer = new StringBuffer(name.length() + 2);
        buffer.append("\"").append(name).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
        return buffer.toString();
    }

    /**
     * Update the names of the neighbouring panes of the given
     * PanePositionItem
     */
    private void updatePanePositionItem(PanePositionItem item)
    {
        updatePanePositionItem_Horizontally(item);
        updatePanePositionItem_Vertically(item);
    }

    /**
     * Retrieve the reference name of the left nad right pane for given
     * PanePositionItem
     */
    private void updatePanePositionItem_Horizontally(PanePositionItem item)
    {
        // Do nothing if the positioning of panes is vertical
        if (!isHeightDefined())
        {
            // Neighbour names are set only within this paneset. The first pane gets no left name
            // and the last no right name; the script then receives null for them.
            int nPaneIndex = item.getPaneIndex();

            if (hasPrevPane(nPaneIndex))
                item.setLeftPaneName(getPrevPaneName(nPaneIndex));

            if (hasNextPane(nPaneIndex))
                item.setRightPaneName(getNextPaneName(nPaneIndex));
        }
    }

    /**
     * Retrieve the reference name of the top nad bottom pane for given
     * PanePositionItem
     */
    private void updatePanePositionItem_Vertically(PanePositionItem item)
    {
        // Do nothing if the positioning of panes is horizontal
        if (isHeightDefined())
        {
            int nPaneIndex = item.getPaneIndex();

            if (hasPrevPane(nPaneIndex))
                item.setTopPaneName(getPrevPaneName(nPaneIndex));

            if (hasNextPane(nPaneIndex))
                item.setBottomPaneName(getNextPaneName(nPaneIndex));
        }
    }

    /**
     * Validate to make sure the height or width is defined either by parent or
     * itself.
     * 
     * @param item
     */
    private void validateLengthDefined(PanePositionItem item)
    {
        int nPaneIndex = item.getPaneIndex();
        boolean bLengthDefined = false;

        if (isHeightDefined())
        {
            // A pane is covered only if its index is within the number of length tokens. A fourth
            // pane under cols "100,*,50" is rejected.
            if (m_listRows.size() > nPaneIndex)
                bLengthDefined = true;
        }
        else
        {
            if (m_listCols.size() > nPaneIndex)
                bLengthDefined = true;
        }

        if (!bLengthDefined)
        {
            String paneName = item.getName();
            throw new IllegalStateException(
                    "The height or width of the following pane is not specified by its parent: '" //$NON-NLS-1$
                            + paneName + "'"); //$NON-NLS-1$
        }
    }

    /**
     * Validate to make sure there is only one Pane contains 'auto' height
     */
    private void validateSingleAutoHeight(PanePositionItem item)
    {
        // Comparison is case-insensitive against '*'. The check runs after the item was stored and
        // appended.
        if (AUTO.equalsIgnoreCase(item.getHeight()))
        {
            if (m_bContainAutoHeightPane)
                throw new IllegalStateException(
                        "More than one pane tags contains 'auto' height!"); //$NON-NLS-1$

            m_bContainAutoHeightPane = true;
        }
    }

    /**
     * Validate to make sure there is only one Pane contains 'auto' width
     */
    private void validateSingleAutoWidth(PanePositionItem item)
    {
        // At most one '*' width is allowed per paneset. The flag is per instance and is not reset
        // when cols change.
        if (AUTO.equalsIgnoreCase(item.getWidth()))
        {
            if (m_bContainAutoWidthPane)
                throw new IllegalStateException(
                        "More than one pane tags contains 'auto' width!"); //$NON-NLS-1$

            m_bContainAutoWidthPane = true;
        }
    }
}
