/*
 * Draws one file row for a GraphicalList: an icon looked up by file format, then the file name,
 * with a highlight fill when the row is selected and a dashed outline when it has focus. A single
 * instance is reused for every row. getListRowRendererComponent stores the row's state in fields,
 * and paint then draws from those fields at the component's current location. getPreferredSize
 * adds up the same image, gap, label and inset sizes that paint lays out.
 */
package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.control.GraphicalList;
import com.seldevia.web.applet.control.GuiUtil;
import com.seldevia.web.applet.control.IListRowRendererProvider;
import com.seldevia.web.applet.fileselector.resource.DocbaseFormatImageManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.io.File;

public class FileListRowRenderer extends Component
  implements IListRowRendererProvider
{
  private final DocbaseFormatImageManager m_formatMgr;
  /**
   * Kept from the last render call and passed as the image observer when the icon is drawn.
   */
  private GraphicalList m_list;
  private String m_label;
  private Image m_formatImage;
  private boolean m_bSelected;
  private boolean m_bHasFocus;
  private Color m_highlightedBackground = Color.blue.darker();
  private Color m_highlightedText = Color.white;
  private static final int imageLabelMargin = 5;
  /**
   * Padding around the row content: 1 pixel top and bottom, 3 pixels left and right.
   */
  private static final Insets s_insets = new Insets(1, 
    3, 1, 3);

  public FileListRowRenderer(int width, int height) {
    this.m_formatMgr = ((DocbaseFormatImageManager)DocbaseFormatImageManager.getDefaultManager());
    setSize(width, height);
  }

  public FileListRowRenderer()
  {
    this(200, 18);
  }

  public void setSelectedBackgroundColor(Color color) {
    if (color != null)
      this.m_highlightedBackground = color;
  }

  public void setSelectedLabelColor(Color color) {
    if (color != null)
      this.m_highlightedText = color;
  }

  /**
   * Returns null for a null row value; any other value must be a File. A filesystem root whose
   * name is empty is labelled with its path instead.
   */
  public Component getListRowRendererComponent(GraphicalList list, Object object, int row, boolean bSelected, boolean bHasFocus)
  {
    if (object != null) {
      this.m_list = list;
      File file = (File)object;
      this.m_bSelected = bSelected;
      this.m_bHasFocus = bHasFocus;
      this.m_formatImage = this.m_formatMgr.getFormat(file);
      this.m_label = file.getName();
      if (((this.m_label == null) || (this.m_label.length() == 0)) && 
        (FileSystem.getFileSystem().isFileSystemRoot(file)))
        this.m_label = file.getPath();
      return this;
    }
    return null;
  }

  /**
   * All drawing is offset by getLocation. Width grows left to right: left inset, image, 5-pixel
   * gap, label, right inset. For example, a 16-pixel icon in an 18-high row gives iy = (18-16)/2 =
   * 1, ix = 3 and lx = 3+16+5 = 24, each plus the location. Without an image the label starts at 5
   * and no left inset is added.
   */
  public void paint(Graphics g) {
    Dimension size = getSize();
    Point loc = getLocation();
    Dimension dim = new Dimension();
    int width = 0;
    int ix = 0;
    int iy = 0;
    Image image = this.m_formatImage;
    boolean hasImage = image != null;
    if (hasImage) {
      getImageSize(dim);
      width += s_insets.left;
      iy = (size.height - dim.height) / 2;
      if (iy < 0)
        iy = 0;
      iy += loc.y;
      ix = width + loc.x;
      width += dim.width;
    }
    int lx = 0; int ly = 0;
    String label = this.m_label;
    boolean hasLabel = (label != null) && (label.length() > 0);
    Color oldColor;
    if (hasLabel) {
      FontMetrics fm = g.getFontMetrics();
      getLabelSize(dim, fm);
      width += 5;
      // The baseline sits one ascent below the top inset, so the text top is 1 pixel below the row
      // top.
      ly = fm.getAscent() + loc.y + s_insets.top;
      lx = width + loc.x;
      width += dim.width + s_insets.right;
    }

    if (this.m_bSelected) {
      oldColor = g.getColor();
      g.setColor(this.m_highlightedBackground);
      // The fill covers only the measured content width, not the whole row.
      g.fillRect(loc.x, loc.y, width, size.height);
      g.setColor(oldColor);
    }

    if (this.m_bHasFocus) {
      oldColor = g.getColor();
      g.setColor(this.m_highlightedText);
      // The focus outline is drawn twice over the same rectangle, first in the highlighted text
      // colour and then in black, with the last argument differing between the two calls.
      GuiUtil.drawDashedRect(g, loc.x, loc.y, width - 1, 
        size.height - 1, 1, false);
      g.setColor(Color.black);
      GuiUtil.drawDashedRect(g, loc.x, loc.y, width - 1, 
        size.height - 1, 1, true);
      g.setColor(oldColor);
    }

    if (hasImage) {
      g.drawImage(image, ix, iy, this.m_list);
    }
    if (hasLabel) {
      if (this.m_bSelected) {
        oldColor = g.getColor();
        g.setColor(this.m_highlightedText);
        g.drawString(label, lx, ly);
        g.setColor(oldColor);
      } else {
        g.drawString(label, lx, ly);
      }
    }
  }

  private Dimension getImageSize(Dimension imageSize) {
    if (this.m_formatImage != null) {
      imageSize.height = this.m_formatImage.getHeight(this);
      imageSize.width = this.m_formatImage.getWidth(this);
    } else {
      imageSize.height = 0;
      imageSize.width = 0;
    }
    return imageSize;
  }

  private Dimension getLabelSize(Dimension labelSize, FontMetrics fm) {
    if (this.m_label != null) {
      labelSize.width = fm.stringWidth(this.m_label);
      labelSize.height = fm.getHeight();
    } else {
      labelSize.width = 0;
      labelSize.height = 0;
    }
    return labelSize;
  }

  /**
   * Follows paint's layout: width is 5 + image width + label width + 3 + 3, and height is the
   * larger of image and font height plus 1 + 1. For example, a 16x16 icon and a 40-pixel label in
   * a 15-pixel font give 67 by 18. Unlike paint, the 5-pixel gap is counted even when there is no
   * image.
   */
  public Dimension getPreferredSize()
  {
    Dimension preferredSize = new Dimension();
    Dimension tempPrefSize = new Dimension();
    int iWidth = 5;
    int iHeight = 0;
    getImageSize(tempPrefSize);
    iHeight = tempPrefSize.height;
    iWidth += tempPrefSize.width;
    getLabelSize(tempPrefSize, getFontMetrics(getFont()));
    iHeight = Math.max(iHeight, tempPrefSize.height);
    iWidth += tempPrefSize.width;
    preferredSize.height = (iHeight + s_insets.top + s_insets.bottom);
    preferredSize.width = (iWidth + s_insets.left + s_insets.right);
    return preferredSize;
  }
}
