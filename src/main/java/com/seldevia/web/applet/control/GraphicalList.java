/*
 * Draws a scrollable list of rows on a buffered canvas and turns mouse presses and double-clicks
 * into selection changes and action events. Each row is painted by a component the renderer
 * returns for that row's element. Row positions are computed lazily into a RowBounds table when a
 * dirty flag is set (by a resize, a model or renderer change, or a finished image load) and the
 * next paint, preferred-size query or validation reads it. Layout is either one vertical column or
 * columns that wrap at the component's height, with rows that are measured one by one or all the
 * same fixed size. The same table drives painting, hit testing, scrollbar ranges and scrollbar
 * visibility, and scroll offsets shift painting and hit testing alike once both scrollbars have
 * been supplied.
 */
package com.seldevia.web.applet.control;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

public class GraphicalList extends BufferedCanvas
{

	public GraphicalList(IListRowRendererProvider rowRenderer, IListDataModel dataModel, IListSelectionModel selectionModel)
	{
		// All three collaborators are required; with any of them null the constructor throws
		// before registering its mouse and resize handlers.
		if(rowRenderer != null && dataModel != null && selectionModel != null)
		{
			m_rowRenderer = rowRenderer;
			m_dataModel = dataModel;
			m_selectionModel = selectionModel;
			addMouseListener(new MouseEventHandler());
			addComponentListener(new ComponentEventHandler());
		} else
		{
			throw new NullPointerException();
		}
	}

	public GraphicalList()
	{
		// This path never calls updateRowSize, so the row width and height stay -1 and rows are
		// measured one by one until a renderer is set explicitly.
		this(new NullRowRederer(), new NullDataModel(), new DefaultListSelectionModel());
	}

	public IListRowRendererProvider getRowRenderer()
	{
		return m_rowRenderer;
	}

	public void setRowRenderer(IListRowRendererProvider listRowRenderer)
	{
		if(listRowRenderer == null)
			throw new NullPointerException("row renderer cannot be null");
		// A renderer set here is probed once for a fixed row size, which switches both layouts to
		// the fixed-size path.
		m_rowRenderer = listRowRenderer;
		updateRowSize();
		refresh();
	}

	public IListDataModel getDataModel()
	{
		return m_dataModel;
	}

	public void setDataModel(IListDataModel listDataModel)
	{
		if(listDataModel == null)
			throw new NullPointerException("data model cannot be null");
		m_dataModel = listDataModel;
		// Unlike setRowRenderer, this keeps the current fixed row size, if any, and only marks the
		// layout dirty and resets focus.
		refresh();
	}

	public void setSelectionModel(IListSelectionModel selectionModel)
	{
		if(selectionModel == null)
		{
			throw new NullPointerException("selection model cannot be null");
		} else
		{
			m_selectionModel = selectionModel;
			repaint();
			return;
		}
	}

	public IListSelectionModel getSelectionModel()
	{
		return m_selectionModel;
	}

	public void setVisibleRowCount(int visibleRowCount)
	{
		// Negative counts clamp to 0. The value only matters to the wrap layouts when the
		// component has no height yet, and setting it does not mark the layout dirty.
		m_iVisibleRowCount = Math.max(0, visibleRowCount);
	}

	public int getVisibleRowCount()
	{
		return m_iVisibleRowCount;
	}

	public Dimension getPreferredSize()
	{
		maybeUpdateLayoutState();
		if(getDataModel().getSize() == 0)
			return new Dimension(0, 0);
		// The 6 adds the 3-pixel border on both sides, e.g. two 40-pixel columns give 80 + 6 = 86.
		int width = m_bounds.calculateWidth() + 6;
		int height = m_bounds.calculateHeight() + 6;
		return new Dimension(width, height);
	}

	public void paintBuffer(Graphics g)
	{
		maybeUpdateLayoutState();
		RowBounds bounds = m_bounds;
		IListDataModel dataModel = getDataModel();
		int cnt = dataModel.getSize();
		IListSelectionModel sm = getSelectionModel();
		IListRowRendererProvider r = getRowRenderer();
		Rectangle paintBounds = getPaintBounds(g);
		// One renderer component may be shared by all rows, so it is configured and sized right
		// before each paint. Rows outside the paint bounds are skipped.
		for(int i = 0; i < cnt; i++)
		{
			int x = bounds.getX(i);
			int y = bounds.getY(i);
			int w = bounds.getWidth(i);
			int h = bounds.getHeight(i);
			if(GuiUtil.rectangleIntersects(paintBounds, x, y, w, h))
			{
				boolean bSelected = sm.isSelected(i);
				boolean bFocused = m_iFocusedRow == i;
				Component rc = r.getListRowRendererComponent(this, dataModel.getElementAt(i), i, bSelected, bFocused);
				// Layout coordinates become component coordinates by subtracting the scroll offset
				// and adding the 3-pixel border inset.
				rc.setBounds((x - m_iHScroll) + 3, (y - m_iVScroll) + 3, w, h);
				rc.paint(g);
			}
		}

		// Drawn last so the border stays on top of any row that reaches the edge.
		drawBorder(g);
	}

	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{
		// A false return means the image needs no more updates, so the layout is marked dirty and
		// recomputed from the final sizes at the next paint.
		if(!super.imageUpdate(img, infoflags, x, y, width, height))
		{
			setUpdateLaytoutState(true);
			repaint();
			return false;
		} else
		{
			return true;
		}
	}

	private void drawBorder(Graphics g)
	{
		Color save = g.getColor();
		g.setColor(Color.gray);
		Dimension d = getSize();
		int x = 0;
		int y = 0;
		int w = d.width;
		int h = d.height;
		// Three sunken rectangles, each 1 pixel further in and 2 pixels smaller, make up the
		// 3-pixel border that the row inset leaves room for.
		for(int i = 0; i < 3; i++)
		{
			g.draw3DRect(x++, y++, w, h, false);
			w -= 2;
			h -= 2;
		}

		g.setColor(save);
	}

	protected void setUpdateLaytoutState(boolean b)
	{
		m_bUpdateLayoutState = b;
	}

	protected boolean isUpdateLaytoutState()
	{
		return m_bUpdateLayoutState;
	}

	protected void maybeUpdateLayoutState()
	{
		// Recomputes only when the dirty flag is set and clears it afterwards, so repeated paints
		// reuse the same bounds.
		if(isUpdateLaytoutState())
		{
			if(getLayoutOrientation() == VERTICAL_WRAP)
				updateVerticalWrapLayoutState();
			else
				updateVerticalLayoutState();
			setUpdateLaytoutState(false);
		}
	}

	private void updateLayoutStateNow()
	{
		setUpdateLaytoutState(true);
		maybeUpdateLayoutState();
	}

	private void updateVerticalLayoutState()
	{
		RowBounds bounds = m_bounds;
		IListRowRendererProvider r = getRowRenderer();
		IListDataModel dataModel = getDataModel();
		int cnt = dataModel.getSize();
		bounds.ensureSize(cnt);
		// Both sizes at -1 means no fixed size is known, so each row is measured with its renderer
		// and stacked: heights 12, 15, 12 give y values 0, 12, 27.
		if(m_iRowHeight == -1 && m_iRowWidth == -1)
		{
			int y = 0;
			for(int i = 0; i < cnt; i++)
			{
				Component rc = r.getListRowRendererComponent(this, dataModel.getElementAt(i), i, false, false);
				// Giving the renderer this list's font makes the measured size match the size at
				// paint time.
				rc.setFont(getFont());
				Dimension pd = rc.getPreferredSize();
				bounds.setBounds(0, y, pd.width, pd.height, i);
				y += pd.height;
			}

		} else
		{
			for(int i = 0; i < cnt; i++)
				bounds.setBounds(0, m_iRowHeight * i, m_iRowWidth, m_iRowHeight, i);

		}
		updateVerticalScrollbarState();
	}

	private void updateVerticalWrapLayoutState()
	{
		if(m_iRowHeight == -1 && m_iRowWidth == -1)
			updateVerticalWrapLayoutStateVariableRowSize();
		else
			updateVerticalWrapLayoutStateFixedRowSize();
		updateVerticalWrapScrollbarState();
	}

	private void updateVerticalWrapLayoutStateVariableRowSize()
	{
		RowBounds bounds = m_bounds;
		IListRowRendererProvider r = getRowRenderer();
		IListDataModel dataModel = getDataModel();
		int cnt = dataModel.getSize();
		bounds.ensureSize(cnt);
		int maxHeight = 0;
		// First pass only measures. RowBounds keeps a single width, the widest seen, so every
		// column ends up as wide as the widest row.
		for(int i = 0; i < cnt; i++)
		{
			Component rc = r.getListRowRendererComponent(this, dataModel.getElementAt(i), i, false, false);
			rc.setFont(getFont());
			Dimension pd = rc.getPreferredSize();
			bounds.setWidth(pd.width, i);
			bounds.setHeight(pd.height, i);
			maxHeight = Math.max(maxHeight, pd.height);
		}

		int x = 0;
		int y = 0;
		int maxY;
		// The column height is the component's own height when it has one, otherwise
		// visibleRowCount tallest rows, otherwise one tallest row, always less the 6 border
		// pixels.
		if(getSize().height > 0)
			maxY = getSize().height;
		else
		if(getVisibleRowCount() > 0)
			maxY = maxHeight * getVisibleRowCount();
		else
			maxY = maxHeight;
		maxY -= 6;
		for(int i = 0; i < cnt; i++)
		{
			int w = bounds.getWidth(i);
			int h = bounds.getHeight(i);
			// The y > 0 guard keeps at least one row in each column even when that row is taller
			// than maxY. For example, with 20-pixel rows and maxY 94, rows land at 0, 20, 40 and
			// 60, and the fifth starts a new column.
			if(y > 0 && y + h > maxY)
			{
				x += w;
				y = 0;
			}
			bounds.setLocation(x, y, i);
			y += h;
		}

	}

	private void updateVerticalWrapLayoutStateFixedRowSize()
	{
		RowBounds bounds = m_bounds;
		IListDataModel dataModel = getDataModel();
		int cnt = dataModel.getSize();
		bounds.ensureSize(cnt);
		int x = 0;
		int y = 0;
		int maxY;
		if(getSize().height > 0)
			maxY = getSize().height;
		else
		if(getVisibleRowCount() > 0)
			maxY = m_iRowHeight * getVisibleRowCount();
		else
			maxY = m_iRowHeight;
		maxY -= 6;
		for(int i = 0; i < cnt; i++)
		{
			// Same wrapping rule as the variable-size layout, using the fixed row size for every
			// row.
			if(y > 0 && y + m_iRowHeight > maxY)
			{
				x += m_iRowWidth;
				y = 0;
			}
			bounds.setBounds(x, y, m_iRowWidth, m_iRowHeight, i);
			y += m_iRowHeight;
		}

	}

	private void updateVerticalWrapScrollbarState()
	{
		// Each relayout resets the scroll offsets and the scrollbar to 0. Only the horizontal
		// scrollbar gets a range here, since wrapped columns grow sideways.
		if(isScrollEnabled())
		{
			m_iVScroll = 0;
			m_iHScroll = 0;
			Scrollbar hsb = getHScrollbar();
			int w = m_bounds.calculateWidth();
			int visWidth = getSize().width;
			hsb.setMinimum(0);
			hsb.setValue(0);
			if(w > visWidth)
			{
				// The maximum includes the 6 border pixels, and one block step is the average
				// column width, e.g. 300 pixels over 3 columns gives 100.
				hsb.setValues(0, visWidth, 0, w + 6);
				hsb.setBlockIncrement(w / Math.max(m_bounds.calculateColumnCount(), 1));
				hsb.setUnitIncrement(10);
			}
		}
	}

	private void updateVerticalScrollbarState()
	{
		if(isScrollEnabled())
		{
			m_iVScroll = 0;
			m_iHScroll = 0;
			Scrollbar vsb = getVScrollbar();
			int h = m_bounds.calculateHeight();
			int visHeight = getSize().height;
			vsb.setMinimum(0);
			vsb.setValue(0);
			if(h > visHeight)
			{
				// One block step is a visible page and one unit is the average row height, e.g. 10
				// rows 150 pixels tall give a unit of 15.
				vsb.setValues(0, visHeight, 0, h + 6);
				vsb.setBlockIncrement(visHeight);
				vsb.setUnitIncrement(h / Math.max(m_bounds.calculateRowCount(), 1));
			}
		}
	}

	private Rectangle getPaintBounds(Graphics g)
	{
		Rectangle paintBounds;
		if(isScrollEnabled())
		{
			// The visible area starts at the layout origin. Only the x or y of a visible scrollbar
			// is replaced by its scroll offset, which is in layout space.
			paintBounds = new Rectangle(getSize());
			Scrollbar vsb = getVScrollbar();
			if(vsb.isVisible())
				paintBounds.y = vsb.getValue();
			Scrollbar hsb = getHScrollbar();
			if(hsb.isVisible())
				paintBounds.x = hsb.getValue();
		} else
		{
			paintBounds = g.getClipBounds();
		}
		return paintBounds;
	}

	public boolean isScrollEnabled()
	{
		// Scrolling counts as enabled only when both scrollbars are attached, even though each
		// layout uses just one of them.
		return getVScrollbar() != null && getHScrollbar() != null;
	}

	protected Scrollbar getVScrollbar()
	{
		return m_verticalScrollbar;
	}

	protected void setVScrollbar(Scrollbar sb)
	{
		m_verticalScrollbar = sb;
		// Each call adds another listener to the given scrollbar, and a null argument throws here.
		// The listener copies the value into the offset that painting and hit testing use.
		m_verticalScrollbar.addAdjustmentListener(new AdjustmentListener() {

			public void adjustmentValueChanged(AdjustmentEvent e)
			{
				m_iVScroll = getVScrollbar().getValue();
				repaint();
			}

		});
	}

	protected Scrollbar getHScrollbar()
	{
		return m_horizontalScrollbar;
	}

	protected void setHScrollbar(Scrollbar sb)
	{
		m_horizontalScrollbar = sb;
		m_horizontalScrollbar.addAdjustmentListener(new AdjustmentListener() {

			public void adjustmentValueChanged(AdjustmentEvent e)
			{
				m_iHScroll = getHScrollbar().getValue();
				repaint();
			}

		});
	}

	public synchronized void addActionListener(ActionListener l)
	{
		// Null listeners are ignored. The multicaster chains the rest so one call reaches all of
		// them.
		if(l == null)
		{
			return;
		} else
		{
			m_actionListener = AWTEventMulticaster.add(m_actionListener, l);
			return;
		}
	}

	public void setLayoutOrientation(int layoutOrientation)
	{
		// Only the two constants are accepted. The dirty flag is left alone, so the new
		// orientation applies at the next recompute.
		switch(layoutOrientation)
		{
		case VERTICAL:
			m_iLayoutOrientation = VERTICAL;
			break;

		case VERTICAL_WRAP:
			m_iLayoutOrientation = VERTICAL_WRAP;
			break;

		default:
			throw new IllegalArgumentException("layoutOrientation must be one of: VERTICAL or VERTICAL_WRAP");
		}
	}

	public int getLayoutOrientation()
	{
		return m_iLayoutOrientation;
	}

	protected void fireActionEvent(int index, int modifiers)
	{
		if(m_actionListener != null)
		{
			// 1001 is ActionEvent.ACTION_PERFORMED, and the command string is the row index as
			// decimal text, e.g. "7".
			ActionEvent e = new ActionEvent(this, 1001, String.valueOf(index), modifiers);
			m_actionListener.actionPerformed(e);
		}
	}

	protected void processEvent(AWTEvent e)
	{
		// Action events delivered through the event queue reach the same multicaster that
		// fireActionEvent calls directly.
		if(e instanceof ActionEvent)
			processActionEvent((ActionEvent)e);
		else
			super.processEvent(e);
	}

	protected void processActionEvent(ActionEvent e)
	{
		if(m_actionListener != null)
			m_actionListener.actionPerformed(e);
	}

	public synchronized void removeActionListener(ActionListener l)
	{
		if(l == null)
		{
			return;
		} else
		{
			m_actionListener = AWTEventMulticaster.remove(m_actionListener, l);
			return;
		}
	}

	public void addListSelectionListener(IListSelectionListener l)
	{
		if(l == null)
			return;
		// The Vector is created on first add and dropped when the last listener is removed, so
		// firing with no listeners costs only a null check. Adding the same listener twice
		// delivers each event to it twice.
		if(m_selectionListeners == null)
			m_selectionListeners = new Vector(2, 1);
		m_selectionListeners.addElement(l);
	}

	public void removeListSelectionListener(IListSelectionListener l)
	{
		if(l == null)
			return;
		if(m_selectionListeners != null)
		{
			m_selectionListeners.removeElement(l);
			if(m_selectionListeners.size() == 0)
				m_selectionListeners = null;
		}
	}

	protected void fireListSelectionEvent(int index)
	{
		if(m_selectionListeners != null)
		{
			// A single-row change is reported as a range whose first and last index are the same.
			ListSelectionEvent ev = new ListSelectionEvent(this, index, index);
			for(Enumeration enumeration = m_selectionListeners.elements(); enumeration.hasMoreElements();)
			{
				IListSelectionListener l = (IListSelectionListener)enumeration.nextElement();
				l.valueChanged(ev);
			}

		}
	}

	protected void fireListSelectionEvent(int firstIndex, int lastIndex)
	{
		if(m_selectionListeners != null)
		{
			ListSelectionEvent ev = new ListSelectionEvent(this, firstIndex, lastIndex);
			for(Enumeration enumeration = m_selectionListeners.elements(); enumeration.hasMoreElements();)
			{
				IListSelectionListener l = (IListSelectionListener)enumeration.nextElement();
				l.valueChanged(ev);
			}

		}
	}

	private void updateRowSize()
	{
		IListRowRendererProvider r = getRowRenderer();
		// The renderer is asked for a component with a null value at index 0, and its preferred
		// size becomes the fixed size of every row. A null component leaves the previous size in
		// place.
		Component c = r.getListRowRendererComponent(this, null, 0, false, false);
		if(c != null)
		{
			Dimension d = c.getPreferredSize();
			m_iRowWidth = d.width;
			m_iRowHeight = d.height;
		}
	}

	private void updateScrollBarsVisibility()
	{
		if(isScrollEnabled())
		{
			// Bounds must be current before the content size is compared with the component size.
			updateLayoutStateNow();
			Dimension visibleSpace = getSize();
			boolean bStateChanged = false;
			if(m_bounds.calculateHeight() > visibleSpace.height)
			{
				Scrollbar vsb = getVScrollbar();
				if(!vsb.isVisible())
				{
					vsb.setVisible(true);
					bStateChanged = true;
				}
			} else
			{
				Scrollbar vsb = getVScrollbar();
				if(vsb.isVisible())
				{
					vsb.setVisible(false);
					bStateChanged = true;
				}
			}
			if(m_bounds.calculateWidth() > visibleSpace.width)
			{
				Scrollbar hsb = getHScrollbar();
				if(!hsb.isVisible())
				{
					hsb.setVisible(true);
					bStateChanged = true;
				}
			} else
			{
				Scrollbar hsb = getHScrollbar();
				if(hsb.isVisible())
				{
					hsb.setVisible(false);
					bStateChanged = true;
				}
			}
			// The parent is re-laid out only when a scrollbar actually appeared or disappeared, so
			// space can be handed to or taken from it.
			if(bStateChanged == true)
			{
				Container parent = getParent();
				if(parent != null)
				{
					parent.invalidate();
					parent.validate();
				}
			}
		}
	}

	public void validate()
	{
		// Scrollbar visibility is settled before the normal validation so the parent's layout sees
		// the final state.
		updateScrollBarsVisibility();
		super.validate();
	}

	private void refresh()
	{
		setUpdateLaytoutState(true);
		// The focused row doubles as the shift-click anchor, so it is cleared whenever the
		// contents may have changed.
		m_iFocusedRow = -1;
		invalidate();
		Container parent = getParent();
		// Validating the parent also re-runs this component's validate, which recomputes the
		// layout and scrollbar visibility.
		if(parent != null)
			parent.validate();
		repaint();
	}

	public static final int VERTICAL = 0;
	public static final int VERTICAL_WRAP = 1;
	private static final int BORDER_WIDTH = 3;
	private ActionListener m_actionListener;
	private IListDataModel m_dataModel;
	private IListRowRendererProvider m_rowRenderer;
	private IListSelectionModel m_selectionModel;
	/**
	 * Cached row positions and sizes, valid only while the dirty flag is false.
	 */
	private RowBounds m_bounds = new RowBounds();
	private Scrollbar m_horizontalScrollbar;
	private Scrollbar m_verticalScrollbar;
	private Vector m_selectionListeners;
	/**
	 * Starts dirty so the first paint or size query builds the layout.
	 */
	private boolean m_bUpdateLayoutState = true;
	/**
	 * -1 means no row has focus and no shift-click anchor exists.
	 */
	private int m_iFocusedRow = -1;
	/**
	 * Scroll offsets are in layout pixels: painting subtracts them and hit testing adds them.
	 */
	private int m_iHScroll = 0;
	private int m_iLayoutOrientation = VERTICAL;
	/**
	 * Row height and width are either both -1, meaning rows are measured one by one, or a fixed
	 * size taken from the renderer.
	 */
	private int m_iRowHeight = -1;
	private int m_iRowWidth = -1;
	private int m_iVScroll = 0;
	private int m_iVisibleRowCount = 5;

	/**
	 * Holds x, y and height per row in parallel arrays, plus one width shared by all rows.
	 */
	private final class RowBounds
	{

		void ensureSize(int size)
		{
			// Arrays are reallocated only when the row count changes, and only then does the
			// shared width restart at -1. The initial size of -1 makes even an empty model
			// allocate.
			if(m_size != size)
			{
				m_size = size;
				m_x = new int[size];
				m_y = new int[size];
				m_height = new int[size];
				m_width = -1;
			}
		}

		void setBounds(int x, int y, int width, int height, int row)
		{
			setX(x, row);
			setY(y, row);
			setWidth(width, row);
			setHeight(height, row);
		}

		void setLocation(int x, int y, int row)
		{
			setX(x, row);
			setY(y, row);
		}

		int getY(int row)
		{
			return m_y[row];
		}

		int getX(int row)
		{
			return m_x[row];
		}

		void setY(int y, int row)
		{
			m_y[row] = y;
		}

		void setX(int x, int row)
		{
			m_x[row] = x;
		}

		int getWidth(int row)
		{
			// The row argument is ignored because all rows share the widest width.
			return m_width;
		}

		int getHeight(int row)
		{
			return m_height[row];
		}

		// All rows share one width: the widest seen so far.
		void setWidth(int width, int row)
		{
			m_width = m_width < width ? width : m_width;
		}

		void setHeight(int height, int row)
		{
			m_height[row] = height;
		}

		int findRowIndex(int x, int y)
		{
			// Mouse coordinates become layout coordinates by adding the scroll offset and removing
			// the 3-pixel border.
			if(getLayoutOrientation() == VERTICAL)
				return verticalSearch((y + m_iVScroll) - 3);
			else
				return verticalWrapSearch((x + m_iHScroll) - 3, (y + m_iVScroll) - 3);
		}

		int calculateColumnCount()
		{
			if(m_size == 0)
				return 0;
			if(getLayoutOrientation() == VERTICAL)
				return 1;
			int result = 0;
			// Starting below every real x makes row 0 count as the first column. Wrap layouts
			// never decrease x, so each change of x starts a new column, e.g. x values 0, 0, 50,
			// 50, 100 give 3.
			int prevX = 0x80000000;
			for(int i = 0; i < m_size; i++)
			{
				int x = getX(i);
				if(x != prevX)
				{
					prevX = x;
					result++;
				}
			}

			return result;
		}

		int calculateRowCount()
		{
			if(m_size == 0)
				return 0;
			if(getLayoutOrientation() == VERTICAL)
				return m_size;
			int result = 0;
			int baseX = getX(0);
			// In wrap layout this counts only the rows of the first column, so the height below is
			// the bottom of that column.
			for(; result < m_size && getX(result) == baseX; result++);
			return result;
		}

		int calculateHeight()
		{
			int cnt = calculateRowCount();
			// The height is the bottom edge of the last row counted, e.g. a last row at y = 40
			// that is 20 tall gives 60.
			return cnt <= 0 ? 0 : getY(cnt - 1) + getHeight(cnt - 1);
		}

		int calculateWidth()
		{
			int cnt = calculateColumnCount();
			return cnt <= 0 ? 0 : m_width * cnt;
		}

		private int verticalSearch(int y)
		{
			int low = 0;
			int high = m_size - 1;
			while(low <= high)
			{
				// Addition binds tighter than the shift, so this is the midpoint. The search runs
				// over row bottom edges, which grow with the index in vertical layout.
				int mid = low + high >> 1;
				int midY = getY(mid) + getHeight(mid);
				if(midY < y)
					low = mid + 1;
				else
				if(midY > y)
					high = mid - 1;
				else
					return mid;
			}
			// The loop ends with low at the first row whose bottom lies past y, e.g. bottoms 10,
			// 20, 30 and y = 15 give row 1, while y = 35 runs past the end and gives -1. A y
			// exactly on a bottom edge returns that row, and a negative y returns row 0.
			if(low >= m_size)
				low = -1;
			return low;
		}

		// Checks rows from both ends towards the middle.
		private int verticalWrapSearch(int x, int y)
		{
			int cnt = m_size;
			// Rounding up covers every row. With an odd count the middle row is tested twice, e.g.
			// for 5 rows the order is 0, 4, 1, 3, 2, 2.
			int middle = cnt / 2 + cnt % 2;
			for(int i = 0; i < middle; i++)
			{
				if(pointContainedInRow(x, y, i))
					return i;
				if(pointContainedInRow(x, y, cnt - i - 1))
					return cnt - i - 1;
			}

			return -1;
		}

		private boolean pointContainedInRow(int x, int y, int row)
		{
			int columnX = getX(row);
			int rowY = getY(row);
			// Left and top edges are inside the row, right and bottom edges are not.
			return x >= columnX && x < columnX + getWidth(row) && y >= rowY && y < rowY + getHeight(row);
		}

		private int m_height[];
		private int m_size;
		private int m_width;
		private int m_x[];
		private int m_y[];


		private RowBounds()
		{
			m_size = -1;
			m_width = -1;
		}
	}


	private class ComponentEventHandler extends ComponentAdapter
	{

		public void componentResized(ComponentEvent e)
		{
			// The next paint or size query recomputes, since wrap columns and scrollbar ranges
			// depend on the size. No repaint is requested here.
			setUpdateLaytoutState(true);
		}

	}


	private static class NullDataModel
		implements IListDataModel
	{

		public Object getElementAt(int index)
		{
			return null;
		}

		public int getSize()
		{
			return 0;
		}


		private NullDataModel()
		{
		}

	}


	/**
	 * One component instance is returned for every row, so each call overwrites the label, the
	 * state flags and the preferred size from the previous row.
	 */
	private static class NullRowRederer extends Component
		implements IListRowRendererProvider
	{

		public Component getListRowRendererComponent(GraphicalList list, Object value, int index, boolean bSelected, boolean bFocused)
		{
			m_bSelected = bSelected;
			m_bFocused = bFocused;
			m_sLabel = value == null ? "" : value.toString();
			Font font = list.getFont();
			setFont(font);
			// The preferred size is the text width by the full font height, both measured with the
			// list's font.
			FontMetrics fm = list.getFontMetrics(font);
			int w = getTextWidth(fm);
			int h = fm.getHeight();
			m_prefSize = new Dimension(w, h);
			return this;
		}

		public void paint(Graphics g)
		{
			Point location = getLocation();
			Font defaultFont = g.getFont();
			// The style values are the AWT constants Font.BOLD | Font.ITALIC (3), Font.ITALIC (2)
			// and Font.BOLD (1).
			if(m_bSelected && m_bFocused)
			{
				Font f = g.getFont();
				g.setFont(new Font(f.getName(), 3, f.getSize()));
			} else
			if(m_bFocused)
			{
				Font f = g.getFont();
				g.setFont(new Font(f.getName(), 2, f.getSize()));
			} else
			if(m_bSelected)
			{
				Font f = g.getFont();
				g.setFont(new Font(f.getName(), 1, f.getSize()));
			}
			// Adding the ascent places the top of the text at the row's top edge rather than its
			// baseline.
			g.drawString(m_sLabel, location.x, location.y + g.getFontMetrics().getAscent());
			if(m_bSelected || m_bFocused)
				g.setFont(defaultFont);
		}

		public Dimension getPreferredSize()
		{
			// This is null until the list first asks for a row component.
			return m_prefSize;
		}

		private int getTextWidth(FontMetrics fm)
		{
			return m_sLabel == null ? 0 : fm.stringWidth(m_sLabel);
		}

		private Dimension m_prefSize;
		private String m_sLabel;
		private boolean m_bFocused;
		private boolean m_bSelected;


		private NullRowRederer()
		{
		}

	}


	private class MouseEventHandler extends MouseAdapter
	{

		public void mousePressed(MouseEvent e)
		{
			int index = m_bounds.findRowIndex(e.getX(), e.getY());
			if(index == -1)
				return;
			IListSelectionModel sm = getSelectionModel();
			// Without Ctrl, every earlier selection is cleared before this press is applied.
			if(!e.isControlDown())
				sm.clearAllSelected();
			// Shift selects every row from the anchor to the pressed row inclusive and leaves the
			// anchor where it was, e.g. anchor 2 and a press on 5 select 2 through 5. Shift with
			// no anchor changes nothing beyond the clear above and fires no event.
			if(e.isShiftDown() && m_iFocusedRow > -1)
			{
				int firstIndex = Math.min(index, m_iFocusedRow);
				int lastIndex = index != firstIndex ? index : m_iFocusedRow;
				for(int i = firstIndex; i <= lastIndex; i++)
					sm.setSelected(i);

				fireListSelectionEvent(firstIndex, lastIndex);
			} else
			if(!e.isShiftDown())
			{
				// Without Shift, the pressed row is toggled and becomes the new anchor.
				if(sm.isSelected(index))
					sm.clearSelected(index);
				else
					sm.setSelected(index);
				m_iFocusedRow = index;
				fireListSelectionEvent(index);
			}
			repaint();
		}

		public void mouseClicked(MouseEvent e)
		{
			// Each press of the double click has already gone through mousePressed, so the
			// selection changed before the action event fires.
			if(e.getClickCount() >= 2)
			{
				int index = m_bounds.findRowIndex(e.getX(), e.getY());
				if(index == -1)
				{
					return;
				} else
				{
					fireActionEvent(index, e.getModifiers());
					return;
				}
			} else
			{
				return;
			}
		}

		private MouseEventHandler()
		{
		}

	}

}
