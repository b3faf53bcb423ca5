/*
 * Declares a store of recorded events. It offers size and emptiness queries, tests for whether the
 * current event is a user or a control event, getters that return the current event when given the
 * matching producer, and handleCurrentEvent. The nested interfaces give a read-only view of an
 * event. Client user events add event arguments, unnamed control events add a handler and a
 * handler method, and tree node user events add a tree node.
 */
package com.seldevia.web.test.recorder;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.component.Component;

public interface IEventStore
{
    public boolean isEmpty();

    public int size();

    public boolean isUserEventCurrent();

    public boolean isControlEventCurrent();

    public ClientUserEvent getCurrentUserEvent(IClientUserEventProducer producer);

    public ControlEvent getCurrentControlEvent(IControlEventProducer producer);

    public void handleCurrentEvent();

    //Definitions of interfaces
    public interface Event
    {
        public Component getComponent();

        public String getFrame();

        public Control getControl();

        public String getInfo();

        public boolean isDataBound();

        public ArgumentList getArgumentList();

        public String getEventName();
        
        public String getOldValue();
        
        public String getNewValue();
    }

    public interface ClientUserEvent extends Event
    {
        public String getEventArgs();
    }

    public interface UnnamedControlEvent extends ControlEvent
    {
        public String getHandlerMethod();

        public Control getHandler();
    }

    public interface ControlEvent extends Event
    {
    	
    }
    

    public interface TreeNodeUserEvent extends ClientUserEvent{
    	public TreeNode getTreeNode();
    }           
}
