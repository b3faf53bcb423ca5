package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.TreeNodeIdentifierFunction;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.controlevent.ControlMouseDownEvent;
import com.seldevia.web.test.recorder.IClientUserEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.test.recorder.TreeNodeUserEvent;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.util.EventProducerHelper;

import java.io.PrintWriter;
import java.util.Iterator;

/**
 * Test client event for a tree node click, expand or collapse, and a recorder producer that writes
 * tree node events as script.
 */
public class TreeNodeEvent extends ClientEvent implements
                                              IClientUserEventProducer
{
  /**
   * Type-safe enum; instances are compared by reference, so only these three values exist.
   */
  public static class Type
  {
    public static Type CLICK = new Type();
    public static Type EXPAND = new Type();
    public static Type COLLAPSE = new Type();

    private Type()
    {
    }
  }

  private TreeNode m_node = null;
  private Type m_eventType = null;

  private static final String EXPAND_FUNCT = "Expand";
  private static final String COLLAPSE_FUNCT = "Collapse";
  private static final String BASE_VARIABLE_NAME = "TreeNodeId";

  /**
   * empty constructor
   */
  public TreeNodeEvent()
  {
  }

  /**
   * constructor
   * 
   * @param eventType
   *          the type of tree node event
   * @param node
   *          the tree node
   */
  public TreeNodeEvent(Type eventType, TreeNode node)
  {
    m_node = node;
    m_eventType = eventType;
  }

  /**
   * create an tree node event about the specified type, the node whose id is
   * the given one is retrieved from the tree by the given name in the given
   * component.
   * 
   * @param eventType
   *          the type of a tree event
   * @param component
   *          component
   * @param treeName
   *          tree name
   * @param nodeId
   *          the node id
   */
  public TreeNodeEvent(Type eventType, Component component, String treeName,
          String nodeId)
  {
    m_eventType = eventType;

    // A nodeId that is a TreeNodeIdentifierFunction expression is resolved through the tree;
    // otherwise it is matched by unique-id suffix.
    if (!TreeNodeIdentifierFunction.isFunction(nodeId))
      retrieveTreeNode(component, treeName, nodeId);
    else
    {
      // Unlike retrieveTreeNode, this path does not check for a missing tree or node.
      Tree tree = (Tree)ControlHelper.getControl(component, treeName);
      m_node = TreeNodeIdentifierFunction.getTreeNode(tree, nodeId);
    }
  }

  /*
   * @see com.seldevia.web.test.controlevent.IJavaScriptGenerator#getJavaScript()
   */
  public String getJavaScript()
  {
    ClientEvent event;
    // Any type other than CLICK or EXPAND, including null, falls through to collapse.
    if (m_eventType == Type.CLICK)
    {
      ControlById control = new ControlById(m_node.getNodeLinkId());
      event = new ControlClickEvent(control);
    }
    else if (m_eventType == Type.EXPAND)
    {
      ControlById control = new ControlById(m_node.getExpandLinkId());
      // expand and collapse links are driven by mouse down, not click
      event = new ControlMouseDownEvent(control);
    }
    else
    {
      ControlById control = new ControlById(m_node.getCollapseLinkId());
      event = new ControlMouseDownEvent(control);
    }
    return event.getJavaScript();
  }

  /**
   * retrieve the tree node object whose id is specified
   * 
   * @param component
   *          component
   * @param treeName
   *          the name of a tree
   * @param nodeId
   *          the node id
   */
  private void retrieveTreeNode(Component component, String treeName,
          String nodeId)
  {
    Tree tree = (Tree)ControlHelper.getControl(component, treeName);
    if (tree == null)
      throw new TestCaseError("fail to retrieve tree '" + treeName
              + "' from "
              + ComponentHelper.getTraceIdentity(component));

    // The first node whose unique id ends with nodeId wins, so a short suffix may match an
    // unintended node.
    Iterator allNodes = tree.getAllNodes();
    while (allNodes.hasNext())
    {
      TreeNode node = (TreeNode)allNodes.next();
      if (node.getUniqueId().endsWith(nodeId))
      {
        m_node = node;
        break;
      }
    }
    // m_node starts null and is set only on a match, so null here means no node matched.
    if (m_node == null)
      throw new TestCaseError("fail to retrieve tree node '" + nodeId
              + "' from "
              + ComponentHelper.getTraceIdentity(component));
  }

  /*
   * @see com.seldevia.web.test.recorder.IClientUserEventProducer#produce(java.lang.String,
   *      java.io.PrintWriter, com.seldevia.web.test.recorder.IEventStore,
   *      java.lang.String)
   */
  public String[] produce(String topFrameComponentId, PrintWriter out,
                          IEventStore eventStore, String dispatchInfo)
  {
    String[] jsScripts = null;

    // Only a TreeNodeUserEvent on a Tree is consumed; anything else returns null and leaves the
    // event for other producers.
    IEventStore.Event event = eventStore.getCurrentUserEvent(this);
    if (!(event instanceof TreeNodeUserEvent))
      return jsScripts;

    Control control = event.getControl();
    if (!(control instanceof Tree))
      return jsScripts;

    // The event is marked handled only after both type checks pass.
    eventStore.handleCurrentEvent();

    TreeNodeUserEvent treeNodeUserEvent = (TreeNodeUserEvent)event;
    Tree tree = (Tree)control;

    String script;
    // A component other than the top frame's lives in another frame and needs the remote wrapper.
    if (!treeNodeUserEvent.getComponent().getId().equals(topFrameComponentId))
    {
      script = produceRemoteTreeNodeEvent(out, tree, treeNodeUserEvent,
              dispatchInfo);
    }
    else
    {
      script = produceTreeNodeEvent("component",
              tree, treeNodeUserEvent);
    }

    script = EventProducerHelper.wrapFrameClientEvent(event, script);

    jsScripts = new String[] { script };
    return jsScripts;
  }

  /**
   * generate tree event string
   * 
   * @param componentVarName
   *          the script variable that holds the component, either the local
   *          component or a remote one
   * @param tree
   *          tree
   * @param treeNodeUserEvent
   *          tree node user event
   * @return newTreeNodeEvent string
   */
  private String produceTreeNodeEvent(String componentVarName, Tree tree,
          TreeNodeUserEvent treeNodeUserEvent)
  {
    StringBuffer sb = new StringBuffer();
    sb.append("new TreeNodeEvent(");
    String treeNodeMethName = treeNodeUserEvent.getEventName();
    // The recorded event name selects the type; any name other than "Expand" or "Collapse" is
    // recorded as a click.
    if (EXPAND_FUNCT.equals(treeNodeMethName))
      sb.append("TreeNodeEvent.Type.EXPAND");
    else if (COLLAPSE_FUNCT.equals(treeNodeMethName))
      sb.append("TreeNodeEvent.Type.COLLAPSE");
    else
      sb.append("TreeNodeEvent.Type.CLICK");

    String nodeExpression = TreeNodeIdentifierFunction.getFunctionDeclaration(
            tree, treeNodeUserEvent.getTreeNode());
    sb.append(", ").append(componentVarName).append(", ").append(
            EventProducerHelper.quote(tree.getName()));
    // When recording config, the node expression is saved as a uniquely named variable and the
    // script reads it back with getVariable.
    if (TestStepRecorder.isRecordingConfig())
    {
      TestStepRecorder recorder = TestStepRecorder.getInstance();
      String variable = recorder.getVariableManager()
              .getUniqueVariableName(BASE_VARIABLE_NAME);
      sb.append(", getVariable(").append(EventProducerHelper.quote(variable))
              .append(")");
      recorder.getVariableManager().saveVariableValue(variable, nodeExpression);
    }
    else
      sb.append(", ").append(EventProducerHelper.quote(nodeExpression));
    sb.append(")");

    return sb.toString();
  }

  /**
   * tree node event for a tree in another frame; the event script is wrapped
   * so that it is fired once the remote component is available.
   * 
   * @param out
   *          to be redirected the timer script to
   * @param tree
   *          tree
   * @param treeNodeUserEvent
   *          tree node user event
   * @param dispatchInfo
   *          to identify info of listener dispatch event
   * @return newTreeNodeEvent wrapped for the remote component
   */
  private String produceRemoteTreeNodeEvent(PrintWriter out, Tree tree,
          TreeNodeUserEvent treeNodeUserEvent, String dispatchInfo)
  {
    String componentVarName = "remoteComponent";
    String clientEventScript = produceTreeNodeEvent(componentVarName, tree,
            treeNodeUserEvent);

    String script = EventProducerHelper.wrapRemoteNewEvent(out,
            clientEventScript, componentVarName, treeNodeUserEvent,
            dispatchInfo);

    return script;
  }
}
