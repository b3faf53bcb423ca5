package com.seldevia.web.form.control;

import java.io.Serializable;

/**
 *
 * PanePositionItem class.
 *
 * PanePositionItem is a helper class for maintaing a pane's geometric information.
 *
 */
public class PanePositionItem implements Serializable
{
	/**
	 * Stays -1 only if -1 is passed in, because the constructor always sets it.
	 */
	private int m_nPaneIndex = -1;
	private String m_strContainerName = null;
	private String m_strName = null;
	private String m_strWidth = null;
	private String m_strHeight = null;
	private String m_strTop = null;
	private String m_strBottom = null;
	private String m_strLeft = null;
	private String m_strRight = null;
	private String m_strTopPaneName = null;
	private String m_strBottomPaneName = null;
	private String m_strLeftPaneName = null;
	private String m_strRightPaneName = null;
	/**
	 * Vertical position starts unfixed and horizontal starts fixed. Each flag changes only one
	 * way, since nothing resets it.
	 */
	private boolean m_bFixVerticalPos = false;
	private boolean m_bFixHorizontalPos = true;

	/** Constructor.  Initializes the member variables.
	 * @param container The name of the container paneset.
	 * @param name The name of the Pane.
	 * @param paneIndex The index of the pane referring to the Paneset instance.
	 */
	public PanePositionItem(String container, String name, int paneIndex)
	{
		m_strContainerName = container;
		m_strName = name;
		m_nPaneIndex = paneIndex;
	}

	/**
	 * @return Returns the Y offset.
	 */
	public String getTop()
	{
		return m_strTop;
	}

	/**
	 * @param top The Y offset.
	 */
	public void setTop(String top)
	{
		m_strTop = top;
	}

	/**
	 * @return Returns the Y offset to the bottom.
	 */
	public String getBottom()
	{
		return m_strBottom;
	}

	/**
	 * @param bottom The Y offset to the bottom.
	 */
	public void setBottom(String bottom)
	{
		m_strBottom = bottom;
	}

	/**
	 * @return Returns the height value.
	 */
	public String getHeight()
	{
		return m_strHeight;
	}

	/**
	 * @param height The height value; "*" marks the vertical position as fixed.
	 */
	public void setHeight(String height)
	{
		// The "*" match ignores case. Other heights do not clear the flag, so "*" followed by
		// "200" leaves the vertical position fixed.
		if ("*".equalsIgnoreCase(height))
			m_bFixVerticalPos = true;

		m_strHeight = height;
	}

	/**
	 * @return Returns the X position from the left boundary.
	 */
	public String getLeft()
	{
		return m_strLeft;
	}

	/**
	 * @param left The X position from the left boundary.
	 */
	public void setLeft(String left)
	{
		m_strLeft = left;
	}

	/**
	 * @return Returns the X position from the right boundary.
	 */
	public String getRight()
	{
		return m_strRight;
	}

	/**
	 * @param right The X position from the right boundary.
	 */
	public void setRight(String right)
	{
		m_strRight = right;
	}

	/**
	 * @return Returns the width value.
	 */
	public String getWidth()
	{
		return m_strWidth;
	}

	/**
	 * @param width The width value; any value other than null or "*" clears the fixed horizontal position.
	 */
	public void setWidth(String width)
	{
		// Null or "*" keeps the flag. For example, "50%" followed by "*" leaves the horizontal
		// position unfixed.
		if (width != null && !"*".equalsIgnoreCase(width))
			m_bFixHorizontalPos = false;

		m_strWidth = width;
	}

	/**
	 * @return Returns the pane index referring to the Paneset instance.
	 */
	public int getPaneIndex()
	{
		return m_nPaneIndex;
	}

	/**
	 * @param paneIndex The pane index referring to the Paneset instance.
	 */
	public void setPaneIndex(int paneIndex)
	{
		m_nPaneIndex = paneIndex;
	}

	/**
	 * @return Returns whether the horizontal position is fixed.
	 */
	public boolean isHorizontalPosFixed()
	{
		return m_bFixHorizontalPos;
	}

	/**
	 * @return Returns whether the vertical position is fixed.
	 */
	public boolean isVerticalPosFixed()
	{
		return m_bFixVerticalPos;
	}

	/**
	 * @return Returns whether the current pane has the top pane.
	 */
	public boolean hasTopPane()
	{
		// Neighbours are tracked by name only, so any non-null name, even an empty one, counts as
		// present.
		return m_strTopPaneName != null;
	}

	/**
	 * @return Returns whether the current pane has the bottom pane.
	 */
	public boolean hasBottomPane()
	{
		return m_strBottomPaneName != null;
	}

	/**
	 * @return Returns whether the current pane has the left pane.
	 */
	public boolean hasLeftPane()
	{
		return m_strLeftPaneName != null;
	}

	/**
	 * @return Returns whether the current pane has the right pane.
	 */
	public boolean hasRightPane()
	{
		return m_strRightPaneName != null;
	}

	/**
	 * @return Returns the top pane name.
	 */
	public String getTopPaneName()
	{
		return m_strTopPaneName;
	}

	/**
	 * @param paneName The top pane name.
	 */
	public void setTopPaneName(String paneName)
	{
		m_strTopPaneName = paneName;
	}

	/**
	 * @return Returns the bottom pane name.
	 */
	public String getBottomPaneName()
	{
		return m_strBottomPaneName;
	}

	/**
	 * @param paneName The bottom pane name.
	 */
	public void setBottomPaneName(String paneName)
	{
		m_strBottomPaneName = paneName;
	}

	/**
	 * @return Returns the left pane name.
	 */
	public String getLeftPaneName()
	{
		return m_strLeftPaneName;
	}

	/**
	 * @param paneName The left pane name.
	 */
	public void setLeftPaneName(String paneName)
	{
		m_strLeftPaneName = paneName;
	}

	/**
	 * @return Returns the right pane name.
	 */
	public String getRightPaneName()
	{
		return m_strRightPaneName;
	}

	/**
	 * @param paneName The right pane name.
	 */
	public void setRightPaneName(String paneName)
	{
		m_strRightPaneName = paneName;
	}

	/**
	 * @return Returns the container name.
	 */
	public String getContainerName()
	{
		return m_strContainerName;
	}

	/**
	 * @return Returns the name of this Pane.
	 */
	public String getName()
	{
		return m_strName;
	}
}
