/*
 * A mouse handler subclass tied to one GraphicalButton instance.
 */
package com.seldevia.web.applet.control;

class GraphicalButtonMouseHandler extends GraphicalButton.MouseEventHandler
{

    GraphicalButtonMouseHandler(GraphicalButton b)
    {
        // Binds b as the enclosing instance that the inner superclass needs.
        b.super();
        button = b;
    }
    private final GraphicalButton button;
}
