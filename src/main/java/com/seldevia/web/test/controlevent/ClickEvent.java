package com.seldevia.web.test.controlevent;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.DatagridDesktopUIService;
import com.seldevia.web.form.control.databound.DatagridRow;
import com.seldevia.web.form.control.databound.DatagridRowEvent;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselectCheckbox;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.Trace;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.dmf.IClickEventGenerator;
import com.seldevia.web.test.controlevent.dmf.databound.DatagridRowDoubleClickEvent;
import com.seldevia.web.test.controlevent.dmf.databound.DatagridRowMouseDownEvent;
import com.seldevia.web.test.recorder.IClientUserEventProducer;
import com.seldevia.web.test.recorder.IControlEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.util.ClassInstantiator;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.util.EventProducerHelper;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

/**
 * Generic click event.
 */
public class ClickEvent extends ClientEvent implements IControlEventProducer, IClientUserEventProducer
{
  /**
   * no-arg ClickEvent constructor
   */
  public ClickEvent()
  {
  }

  /**
   * Retrieve a generate java script.
   *
   * @return java script.
   */
  public String getJavaScript()
  {
    // m_clientEvent is null after the no-arg constructor, so calling this method then throws a
    // NullPointerException.
    return m_clientEvent.getJavaScript();
  }

  /**
     * Constructor for generic click event.
     * @param component Must be passed to find the annotation.
     * @param annotation Used to lookup control in the component.
     */
  public ClickEvent(Component component, String annotation)
  {
    this(component, annotation, 0);
  }
  
  /**
     * Constructor for generic click event.
     * @param component Must be passed to find the annotation.
     * @param annotation Used to lookup control in the component.
     * @param index is the index to the control.
     */
  public ClickEvent(Component component, String annotation, int index)
  {
    // The index picks among controls that share the same annotation; 0 is the first match.
    Control control = ControlHelper.getControl(component, annotation, index);
    if (control != null)
    {
      m_clientEvent = generateEvent(control);
      if (m_clientEvent == null)
      {
        throw new TestCaseError("ClickEvent: Fail to generate a click client event for " +
                                ComponentHelper.getTraceIdentity(component) + ", control = " + annotation +
                                ", type = " + control.getClass());
      }
    }
    else
    {
      throw new TestCaseError("ClickEvent: Unable to find a control for component = " +
                              ComponentHelper.getTraceIdentity(component) + ", control = " + annotation);
    }
  }
  
  /**
     * Alternate constructor for generic click event for datagrid.
     * @param component Must be passed to find the annotation.
     * @param annotation Used to lookup control in the component.
     * @param itemArgs identifies the row.
     */
  public ClickEvent(Component component, String annotation, ArgumentList itemArgs)
  {
    this(component, annotation, 0, itemArgs);
  }
  
  /**
 * Alternate constructor for generic click event for datagrid.
 * @param component Must be passed to find the annotation.
 * @param annotation Used to lookup control in the component.
 * @param itemArgs identifies the row.
 * @param index is the index to the control.
 */
public ClickEvent(Component component, String annotation, int index, ArgumentList itemArgs)
{
  Control control = ControlHelper.getDataBoundControl(component, annotation, index, itemArgs);
  if (control != null)
  {
    boolean usedAlternateHandler = false;
    Datagrid grid = (Datagrid)ControlHelper.getContainerWithType(control, Datagrid.class);
    if (grid != null)
    {
      // With selectable rows, clicks on checkboxes and on double-click row actions are replaced by
      // row-level events.
      boolean isDatagridSingleSelectEnabled = DatagridDesktopUIService.getInstance().isSelectableRowsEnabled(grid);
      if (isDatagridSingleSelectEnabled)
      {
        DatagridRow row = (DatagridRow)ControlHelper.getContainerWithType(control, DatagridRow.class);
        if (row != null)
        {
          // with selectable rows, clicks on row controls are converted to row selection events
          usedAlternateHandler = true;
          // Both checkbox kinds map to a mouse-down with "selectextend", which adds the row to the
          // selection.
          if (control instanceof Checkbox)
          {
            m_clientEvent = new DatagridRowMouseDownEvent(component, grid.getName(), itemArgs, "selectextend");
          }
          else if (control instanceof ActionMultiselectCheckbox)
          {
            m_clientEvent = new DatagridRowMouseDownEvent(component, grid.getName(), itemArgs, "selectextend");
          }
          else if (control instanceof ActionControl)
          {
            DatagridRowEvent rowEvent = (DatagridRowEvent)ControlHelper.getContainerWithType(control, DatagridRowEvent.class);
            if (rowEvent != null && "dblclick".equals(rowEvent.getEventName()))
            {
              m_clientEvent = new DatagridRowDoubleClickEvent(component, grid.getName(), itemArgs);
            }
          }
          else if (control instanceof Link)
          {
            DatagridRowEvent rowEvent = (DatagridRowEvent)ControlHelper.getContainerWithType(control, DatagridRowEvent.class);
            if (rowEvent != null && "dblclick".equals(rowEvent.getEventName()))
            {
              m_clientEvent = new DatagridRowDoubleClickEvent(component, grid.getName(), itemArgs);
            }
          }
          else
            usedAlternateHandler = false;
        }
      }
    }
    // Generic fallback for controls outside a selectable row or not converted above.
    if (m_clientEvent == null)
    {
      m_clientEvent = generateEvent(control);
    }
    else if (Trace.TESTCASE && usedAlternateHandler)
      Trace.println("A click event in the current test case has been automatically converted to use"
        +" new rowselection semantics.");
    if (m_clientEvent == null)
    {
      // itemArgs.toString() assumes itemArgs is not null. A null itemArgs would turn this failure
      // into a NullPointerException.
      throw new TestCaseError("ClickEvent: Fail to generate a click client event for " +
                              ComponentHelper.getTraceIdentity(component) + ", control = " + annotation +
                              ", type = '" + control.getClass() + "'" + ", item arguments = " + itemArgs.toString());
    }
  }
  else
  {
    throw new TestCaseError("ClickEvent: Unable to find a control for component = " +
                            ComponentHelper.getTraceIdentity(component) + ", control = " + annotation);
  }
}

  /**
   * Inherited method to generate the event registration
   * @param componentName is the component name.
   * @see com.seldevia.web.test.recorder.IControlEventProducer#produce(java.lang.String, java.io.PrintWriter, com.seldevia.web.test.recorder.IEventStore, java.lang.String)
   */
  public String[] produce(String componentName, PrintWriter pw, IEventStore eventStore, String parameter)
  {
    String[] result = null;
    IEventStore.Event event;
    
    // Control events take priority when current; otherwise the user event is used.
    if (eventStore.isControlEventCurrent())
      event = eventStore.getCurrentControlEvent(this);
    else
      event = eventStore.getCurrentUserEvent(this);
      
    // A null result means this producer recorded nothing for the event.
    if (event == null) return result;
    
    Control control = event.getControl();
    if (control == null) return result;

    List generatorList = getGeneratorList();
    Iterator iter = generatorList.iterator();
    IClickEventGenerator generator;
    while (iter.hasNext())
    {
      generator = (IClickEventGenerator)iter.next();
      if (generator.isApplicable(control))
      {
        // The event is consumed only when a generator accepts the control, so unmatched events
        // remain for other producers.
        eventStore.handleCurrentEvent();
        String strClientEvent;
        
        //we need to use dataBoundEvent if the control is in grid or tree
        Component component = event.getComponent();
        // Events from another component are produced as remote events and wrapped so they run in
        // the originating frame.
        boolean bSameComp = component.getId().equals(componentName);
        if (event.isDataBound())
        {
          strClientEvent = EventProducerHelper.produceDataBoundEvent("ClickEvent", componentName, pw, event, parameter);
        }
        else if (!bSameComp)
        {
          strClientEvent = EventProducerHelper.produceRemoteEvent("ClickEvent", pw, event, parameter, null);
          //wrap the remote client event for the originating frame
          strClientEvent = EventProducerHelper.wrapFrameClientEvent(event, strClientEvent);          
        }
        else
        {
          String strControlName = "component";
          strClientEvent = EventProducerHelper.produceNewEvent("ClickEvent", strControlName, control, null);
        }
        result = new String[] { strClientEvent };        
        break;
      }
    }
    
    return result;
  }
  
  /**
   * The generator list is created lazily from the "clickeventgenerators" configuration. The method
   * is synchronized so concurrent first callers share one list.
   */
  private static synchronized List getGeneratorList()
  {
      if (g_clickEventGenerators == null)
      {          
          g_clickEventGenerators = ClassInstantiator.instantiateConfigurableClasses(IClickEventGenerator.class, "clickeventgenerators");          
      }
      return g_clickEventGenerators;
  }
  
  private static ClientEvent generateEvent(Control control)
  {
    ClientEvent clientEvent = null;
    
    if (control != null)
    {
        List generatorList = getGeneratorList();
        Iterator iter = generatorList.iterator();
        IClickEventGenerator generator;
        while (iter.hasNext())
        {
          generator = (IClickEventGenerator)iter.next();
          // Generators are tried in configured order, and the first applicable one wins, so the
          // order in the configuration matters.
          if (generator.isApplicable(control))
          {   
                clientEvent = generator.generateEvent(control);
                break;
          }
        }
    }
    
    return clientEvent;
  }
  
  private ClientEvent m_clientEvent = null;
  
  private static List g_clickEventGenerators = null;
  private static final String EVENT_CLASS_NAME = "ClickEvent";
}
