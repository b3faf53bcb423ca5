package com.seldevia.webcomponent.library.imaging.dashboard.diagram;

/**
 * The SVG rendering of a process diagram: where it is, its size and view, its content, or the
 * error/empty placeholder shown instead.
 */
public class SvgParams
{
    /**
     * Sizes are text and go unchanged into the XML of Process.getProcessXmlInfo.
     */
    public String svgLocation;
    public String svgWidth;
    public String svgHeight;
    /** "0" for the classic view */
    public String svgViewType;
    /**
     * The content or error text of the rendering, used when it is shown inline.
     */
    public String svgContent;
    public String svgError;
    /** true when there is no process to draw */
    public boolean empty = false;
    /** true when the diagram could not be drawn */
    public boolean error = false;

    public String getSvgLocation()
    {
        return svgLocation;
    }

    public String getSvgWidth()
    {
        return svgWidth;
    }

    public String getSvgHeight()
    {
        return svgHeight;
    }
}
