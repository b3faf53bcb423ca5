/*
 * Panesets (PanesetTag, XForms groups and docking panels): panes placed absolutely between their
 * neighbours. The tag's resize function calls these for each pane that fills the room left between
 * its neighbours (left/right or top/bottom) inside its container. A pane is the element with the
 * pane's name as id; a missing neighbour (null) is the container's edge.
 */

function getPaneElement(strName)
{
    return strName == null ? null : document.getElementById(strName);
}

/** The pane fills the width between its left and right neighbours (left-to-right locales). */
function fixHorizontalLeftAbsPos(strPane, strLeft, strRight, strContainer)
{
    fixHorizontalAbsPos(strPane, strLeft, strRight, strContainer);
}

/** The pane fills the width between its neighbours (right-to-left locales: the first is on the right). */
function fixHorizontalRightAbsPos(strPane, strRight, strLeft, strContainer)
{
    fixHorizontalAbsPos(strPane, strLeft, strRight, strContainer);
}

function fixHorizontalAbsPos(strPane, strLeft, strRight, strContainer)
{
    var pane = getPaneElement(strPane);
    var container = getPaneElement(strContainer);
    if (pane == null)
        return;
    var left = getPaneElement(strLeft);
    var right = getPaneElement(strRight);
    var width = container != null ? container.clientWidth : document.documentElement.clientWidth;
    var start = left != null ? left.offsetLeft + left.offsetWidth : 0;
    var end = right != null ? right.offsetLeft : width;
    pane.style.left = start + 'px';
    pane.style.width = Math.max(0, end - start) + 'px';
}

/** The pane fills the height between its top and bottom neighbours. */
function fixVerticalAbsPos(strPane, strTop, strBottom, strContainer)
{
    var pane = getPaneElement(strPane);
    var container = getPaneElement(strContainer);
    if (pane == null)
        return;
    var top = getPaneElement(strTop);
    var bottom = getPaneElement(strBottom);
    var height = container != null ? container.clientHeight : document.documentElement.clientHeight;
    var start = top != null ? top.offsetTop + top.offsetHeight : 0;
    var end = bottom != null ? bottom.offsetTop : height;
    pane.style.top = start + 'px';
    pane.style.height = Math.max(0, end - start) + 'px';
}
