/*
 * Tracks which list row indexes are selected, keeping one bit per index plus a running count so
 * that emptiness checks need no scan. Every mutator keeps m_iSelected equal to the number of set
 * bits, and getAllSelected relies on that to size its result. In single-selection mode, selecting
 * a new index first clears all others.
 */
package com.seldevia.web.applet.control;

import java.util.BitSet;

public class DefaultListSelectionModel
  implements IListSelectionModel
{
  private BitSet m_selection;
  private int m_iMode;
  /**
   * Number of set bits in m_selection; it changes only when a bit actually flips, so setting or
   * clearing the same index twice leaves it unchanged.
   */
  private int m_iSelected;

  public DefaultListSelectionModel()
  {
    this.m_selection = new BitSet();
    this.m_iMode = SINGLE_SELECTION;

    this.m_iSelected = 0;
  }

  public void clearAllSelected() {
    if (!isAnySelected()) {
      return;
    }
    int size = this.m_selection.size();
    for (int i = 0; i < size; i++) {
      this.m_selection.clear(i);
    }
    this.m_iSelected = 0;
  }

  public void clearSelected(int idx) {
    if (this.m_selection.get(idx))
      this.m_iSelected -= 1;
    this.m_selection.clear(idx);
  }

  public int[] getAllSelected() {
    int[] allSelected = null;

    if (!isAnySelected()) {
      return allSelected;
    }

    int idx = 0;
    // Sized from the running count, so this relies on m_iSelected matching the set bits exactly.
    allSelected = new int[this.m_iSelected];
    int size = this.m_selection.size();
    for (int i = 0; i < size; i++) {
      if (this.m_selection.get(i)) {
        allSelected[(idx++)] = i;
      }
    }
    return allSelected;
  }

  public int getSelectionMode()
  {
    return this.m_iMode;
  }

  public boolean isSelected(int idx) {
    return this.m_selection.get(idx);
  }

  public void setSelected(int idx)
  {
    if (!this.m_selection.get(idx)) {
      // Runs only when the index is newly set: in single mode, selecting 4 while 2 is set clears 2
      // (count to 0), then the increment below brings the count back to 1.
      if ((isAnySelected()) && 
        (getSelectionMode() == SINGLE_SELECTION)) {
        clearAllSelected();
      }

      this.m_iSelected += 1;
    }

    this.m_selection.set(idx);
  }

  public void setSelectionMode(int mode) {
    switch (mode) {
    case SINGLE_SELECTION:
    case MULTIPLE_SELECTION:
      this.m_iMode = mode;
      break;
    default:
      throw new IllegalArgumentException("invalid selectionMode: " + mode);
    }
  }

  /**
   * Returns the lowest selected index, or -1 when nothing is selected.
   */
  public int getSelected()
  {
    int selected = -1;
    if (!isAnySelected()) {
      return selected;
    }

    int size = this.m_selection.size();
    for (int i = 0; i < size; i++) {
      if (this.m_selection.get(i)) {
        selected = i;
        break;
      }
    }
    return selected;
  }

  public boolean isAnySelected()
  {
    return this.m_iSelected != 0;
  }
}
