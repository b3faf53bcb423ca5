// Stand-in for the forms engine: a task list control (listtype user, workqueue or general).
package com.seldevia.xforms.engine.chiba;

import org.chiba.xml.xforms.Container;
import org.w3c.dom.Element;

public class TaskListControl extends ExpressionSetListControl
{
    public TaskListControl(Element element, Container container)
    {
        super(element, container);
    }

    private String listType()
    {
        String type = getXFormsAttribute("listtype");
        return type == null ? "user" : type;
    }

    public boolean isUserTaskList()
    {
        return "user".equalsIgnoreCase(listType());
    }

    public boolean isWorkQueueList()
    {
        return "workqueue".equalsIgnoreCase(listType());
    }

    public boolean isGeneralTaskList()
    {
        return "general".equalsIgnoreCase(listType());
    }
}
