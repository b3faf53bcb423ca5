/*
 * Drag and drop regions (DragDropTag, DragDropRegionTag, TreeTag): each region's placeholder image
 * registers itself with addOverlayItems when it loads; trees with drag and drop set up their nodes'
 * regions with initTreeOverlayElements. Dropping files from the desktop needs the browser plug-in,
 * which this application does not install, so the regions take no drops.
 */

var g_overlayItems = [];

function clearOverlayItems()
{
    g_overlayItems = [];
}

/** The placeholder image of a region (name "dnd:<element name>"). */
function addOverlayItems(image)
{
    g_overlayItems.push(image);
}

/** The regions of a tree's nodes: the placeholders inside the tree's node DIVs. */
function initTreeOverlayElements(strTreeElementName)
{
    var images = document.getElementsByTagName('img');
    for (var i = 0; i < images.length; i++)
    {
        var name = images[i].getAttribute('name');
        if (name != null && name.indexOf('dnd:') == 0)
        {
            var known = false;
            for (var k = 0; k < g_overlayItems.length; k++)
                known = known || g_overlayItems[k] == images[i];
            if (!known)
                addOverlayItems(images[i]);
        }
    }
}
