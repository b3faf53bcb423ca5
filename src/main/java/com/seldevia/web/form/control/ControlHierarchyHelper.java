package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.IVisitor;

import java.util.ArrayList;
import java.util.List;

public class ControlHierarchyHelper
{

    /**
     * Finds all the controls below the passed in control with the passed in class type.
     * @param c - the control to search at and below
     * @param clasz - the class of the control to find
     * @return a list of the controls contained below of the class type (will not include the
     * passed in control)
     */
    public static List<Control> findContainedControlsWithClass(Control c, Class clasz)
    {
        // Collects every match because the visitor never asks to stop.
        ControlHierarchyHelper.FindControls visitor = new FindControls(clasz, false);
        c.visitDepthFirst(visitor);
        return visitor.getControls();
    }

    /**
     * Finds the nearest control in the control hierarchy that contains the passed in
     * control with the passed in class type.
     * @param c - the control to search above
     * @param clasz - the class of the control to find
     * @return the first (nearest) control found with the passed in class type.
     * null if nothing was found.
     */
    public static Control findContainerWithClass(Control c, Class clasz)
    {
        // Stops at the first match above c.
        ControlHierarchyHelper.FindControls visitor = new FindControls(clasz, true);
        c.visitContainer(visitor);
        return visitor.getControl();
    }

    private static final class FindControls implements IVisitor
    {
        private Class m_class = null;
        private List<Control> m_controls = new ArrayList<Control>();
        private boolean m_bStopAtFirst = false;

        public FindControls(Class clasz, boolean bStopAtFirst)
        {
            m_class = clasz;
            m_bStopAtFirst = bStopAtFirst;
        }

        /**
         * Returning false ends the traversal. That happens only after a match when stopping at the
         * first one.
         */
        public boolean visit(Control c)
        {
            if (m_class.isInstance(c))
            {
                m_controls.add(c);
                return (!m_bStopAtFirst);
            }
            else
            {
                return true;
            }
        }

        public List<Control> getControls()
        {
            return m_controls;
        }

        public Control getControl()
        {
            // Null when no control matched.
            return (m_controls.size() > 0) ? m_controls.get(0) : null;
        }
    }

}
