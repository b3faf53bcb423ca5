/*
 * A configuration preview web component: the user fills in scope values and an element path, and a
 * Preview is built against a virtual context. The resolved element tree is then rendered as HTML
 * with expand and collapse links. onInit splits the context's scope names into input and no-input
 * lists and loads hints and attribute-hiding rules. onCommitChanges fills m_virtualContext from
 * the form, runs the Preview and switches to the "result" page. On that page onRender applies any
 * pending open or close request and rebuilds the context and element labels; open state lives in
 * m_openElements, keyed by element hashCode, until the next commit.
 */
package com.seldevia.webcomponent.library.configpreview;

import com.seldevia.debug.Trace;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigFile;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.Preview;
import com.seldevia.web.util.SafeHTMLString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigPreview extends Component
{
  private String[] m_inputScopeNames = null;
  private String[] m_inputScopeHints = null;
  private String[] m_noInputScopeNames = null;

  /**
   * Input scopes whose field was blank and which took a non-empty default; doDisplayContext adds
   * the use-default message after each of them.
   */
  private List<String> m_scopesUseDefault = new ArrayList<String>();

  /**
   * Maps an attribute name to a hide rule: an empty value hides that attribute always, and any
   * other value hides it only when the attribute equals that value.
   */
  private Map<String, String> m_noDisplayScopes = new HashMap<String, String>();

  /**
   * Rebuilt on every doDisplayElements; a directive's 1-based position in this list is its link
   * number and its anchor "modN".
   */
  private List<Preview.Element> m_modificationDirectives = new ArrayList<Preview.Element>();

  /**
   * Ensures no-input scopes are set from their defaults only on the first commit of this component
   * instance.
   */
  private boolean m_populateDefault = false;
  private Preview m_result = null;
  private Preview.VirtualContext m_virtualContext = new Preview.VirtualContext();

  /**
   * Number of &nbsp; entities written before each rendered line.
   */
  private int m_indent = 0;

  private Map<Integer, OpenFlag> m_openElements = new HashMap<Integer, OpenFlag>();

  private Preview.Element m_looupTarget = null;
  /**
   * Makes the forced opening of the looked-up element's ancestors happen on the first render after
   * a commit only.
   */
  private boolean m_targetProcessed = false;

  /**
   * CLOSE and OPEN get a +/- toggle link; FORCED_OPEN renders expanded with no link; NO_CHILD
   * renders on one line with the value and closing tag.
   */
  public enum OpenFlag {
    CLOSE, OPEN, FORCED_OPEN, NO_CHILD;
  }
  
  private static final String CLOSE_ELEMENT_INDICATOR = " ...";
  private static final String LINE_BREAK = "<br>";
  private static final String SPACE = "&nbsp;";
  private static final String LESS_THAN = "&lt;";
  private static final String GREATER_THAN = "&gt;";
  private static final String ID = "id";
  
  private static final int INDENT_INCREMENT = 5;

  /**
   * Page intialization method.
   */
  public void onInit(ArgumentList args)
  {
    super.onInit(args);

    List names = new ArrayList();
    List noInputNames = new ArrayList();
    
    // Every scope starts as an input scope; the loop below moves the listed ones out.
    String[] scopeNames = m_virtualContext.getScopeNames();
    for (String scopeName : scopeNames ) {
      names.add(scopeName);
    }
    
    // based on the scope list, find out those scopes have no inputs
    IConfigElement configElement = lookupElement("no-input-scopes");
    if (configElement != null)
    {
      Iterator childElements = configElement.getChildElements("scope");
      if (childElements != null)
      {
        while (childElements.hasNext())
        {
          IConfigElement scopeElement = (IConfigElement)childElements.next();
          String value = scopeElement.getValue();
          // Only names that are still in the list are moved, so unknown names and repeated entries
          // are ignored.
          if( names.contains(value) ) {
            noInputNames.add(value);
            names.remove(value);
          }
        }
      }
    }
    
    m_inputScopeNames = (String[])names.toArray( new String[0] );
    m_noInputScopeNames = (String[])noInputNames.toArray( new String[0] );

    List hints = new ArrayList();
    for (String scopeName : m_inputScopeNames ) {
      // The hint key is built from the scope name, e.g. scope "role" gives "MSG_role_HINT". A
      // missing hint becomes "" so the hints array stays index-aligned with m_inputScopeNames.
      String hint = getString("MSG_" + scopeName + "_HINT");
      if (hint == null)
        hints.add("");
      else
        hints.add(hint);
    }
    m_inputScopeHints = (String[])hints.toArray(new String[0]);

    configElement = lookupElement("no-display-scopes");
    if (configElement != null)
    {
      Iterator childElements = configElement.getChildElements("scope");
      if (childElements != null)
      {
        while (childElements.hasNext())
        {
          IConfigElement scopeElement = (IConfigElement)childElements.next();
          String scopeName = scopeElement.getValue();
          // An absent value attribute becomes "", which hides the attribute whatever its value; a
          // later entry for the same name replaces an earlier one.
          String value = scopeElement.getAttributeValue("value");
          if (value == null) {
            value = "";
          }
          m_noDisplayScopes.put( scopeName, value );
        }
      }
    }
  }

  public boolean onCommitChanges()
  {
    // On the result page a commit acts as "back" and returns to the start page without
    // recomputing.
    if (isResultPage()) {
      setComponentPage("start");
      return false;
    }
    
    String elementPath = ((Text) getControl("element_path", Text.class)).getValue();
    if (elementPath != null) {
      elementPath = elementPath.trim();
    }
    // A blank or whitespace-only path leaves the page unchanged and builds no preview.
    if (elementPath == null || elementPath.length() == 0)
    {
      return false;
    }

    Checkbox refreshCheckbox = (Checkbox) getControl("refresh_config",Checkbox.class);
    // The refresh checkbox is one-shot: it is cleared before refreshing, so the next commit does
    // not refresh again unless it is ticked again.
    if (refreshCheckbox.getValue())
    {
      refreshCheckbox.setValue(false);
      ConfigService.refresh();
    }

    m_scopesUseDefault.clear();
    for ( String scopeName : m_inputScopeNames ) {
      String value = ((Text) getControl(scopeName)).getValue();
      // A blank field falls back to the scope default; the scope is recorded as defaulted only if
      // that default is non-empty, but the value is stored in the context either way.
      if (value == null || value.length() == 0) {
        value = m_virtualContext.getDefault(scopeName);
        if (value != null && value.length() > 0)
        {
          m_scopesUseDefault.add(scopeName);
        }
      }
      m_virtualContext.set(scopeName, value);
    }
    if (!m_populateDefault)
    {
      m_populateDefault = true;
      for ( String scopeName : m_noInputScopeNames ) {
        m_virtualContext.set(scopeName, m_virtualContext.getDefault(scopeName));
      }
    }

    // A new Preview replaces the previous result; go() is called before any getter is read in
    // doDisplayElements.
    m_result = new Preview(elementPath, m_virtualContext);
    m_result.go();

    // Hash codes and the target belong to the old result, so they are reset to keep stale open
    // flags and highlighting from carrying over.
    m_openElements.clear();
    m_looupTarget = null;
    m_targetProcessed = false;

    setComponentPage("result");
    return false;
  }

  public boolean canCancelChanges()
  {
    return false;
  }

  public void onRefresh(Control control, ArgumentList argumentList)
  {
  }

  public void onRender()
  {
    super.onRender();
    if( !isResultPage() ) {
      return;
    }

    Hidden hashcodeControl = (Hidden) getControl("hashcode", Hidden.class);
    String hashcode = hashcodeControl.getValue();
    // A pending toggle arrives as a hash code in "hashcode" and an action in "traverse". Both are
    // cleared after use so a later render does not repeat it, and actions other than "open" and
    // "close" are ignored.
    if (hashcode != null && hashcode.length() > 0)
    {
      hashcodeControl.setValue("");
      Hidden traverseControl = (Hidden) getControl("traverse", Hidden.class);
      String hash = traverseControl.getValue();
      if ("open".equals(hash))
      {
        traverseElement(hashcode, true);
      }
      else
      {
        if ("close".equals(hash))
        {
          traverseElement(hashcode, false);
        }
      }

      traverseControl.setValue("");
    }
    doDisplayContext();
    doDisplayElements();
  }

  private void traverseElement(String hashCode, boolean open)
  {
    try
    {
      // A non-numeric hash code is logged and the request dropped; a numeric one overwrites
      // whatever flag the element had.
      int i = Integer.parseInt(hashCode);
      m_openElements.put(Integer.valueOf(i), open ? OpenFlag.OPEN : OpenFlag.CLOSE);
    }
    catch (NumberFormatException ex)
    {
      Trace.error(null, "fail to " + (open ? "open" : "close") + " element with hashcode: " + hashCode, ex);
    }
  }

  private void doDisplayElements()
  {
    String elementPathTxt = SafeHTMLString.escapeText(m_result.getElementPath());
    Label elementPathLabel = (Label) getControl("element_path_label", Label.class);
    elementPathLabel.setLabel(elementPathTxt);

    StringBuilder buffer = new StringBuilder();
    if (m_result.getElement() == null)
    {
      // The not-found message is shown, but the primary element trees are still rendered below it.
      buffer.append(getString("MSG_ELEMENT_NOT_FOUND")).append(LINE_BREAK) .append(LINE_BREAK);
    }

    m_modificationDirectives.clear();
    m_indent = 0;

    List<Preview.Element> parents = m_result.getPrimaryElementTree();
    // False only for the first entry, which is labelled with MSG_XML_FILE_PATH; later entries use
    // MSG_EXTENSION_XML_FILE_PATH.
    boolean first = false;
    Preview.Element scopeElement;
    for ( Preview.Element parent : parents) {
      scopeElement = parent.getParent();
      if (scopeElement == null) {
        throw new IllegalStateException("unexpected null scope element for: "
            + parent.asConfigElement().toString());
      }
      // When the primary element is reached, every ancestor of the looked-up element is marked
      // FORCED_OPEN so that the element is visible. This is skipped when nothing was found or the
      // found element is that entry itself.
      if (!m_targetProcessed && parent.equals(m_result.getPrimaryElement())) {
        m_targetProcessed = true;
        m_looupTarget = m_result.getElement();
        if (m_looupTarget == null || parent.equals(m_looupTarget)) {
        }
        else {
          // force open every ancestor of the looked-up element
          Preview.Element intermediate = m_looupTarget.getParent();
          while (intermediate != null) {
            m_openElements.put(intermediate.hashCode(), OpenFlag.FORCED_OPEN);
            intermediate = intermediate.getParent();
          }
        }
      }
      displayExtendedXMLFilePath(buffer, parent, first);
      first = true;
      // The scope element is drawn as a fixed open wrapper with no link, and the entry's tree is
      // drawn one level deeper.
      displayElementBegin(buffer, scopeElement, OpenFlag.FORCED_OPEN);
      m_indent += INDENT_INCREMENT;
      displayElementTree(buffer, parent, false);
      m_indent -= INDENT_INCREMENT;
      displayElementEnd(buffer, scopeElement);
      buffer.append(LINE_BREAK);
      // Each entry starts further right than the one before: the first at 0 spaces, the second at
      // 5, the third at 10.
      m_indent += INDENT_INCREMENT;
    }
    Label elementsLabel = (Label) getControl("elements", Label.class);
    elementsLabel.setLabel(buffer.toString());

    StringBuilder modifications = new StringBuilder();
    ((Panel)getControl("modification_header", Panel.class)).setVisible(m_modificationDirectives.size() != 0);
    
    // Counting from 1 in list order gives the same numbers as the links built in
    // displayModificationLink, so "modN" anchors match.
    int i = 0;
    for ( Preview.Element parent2 : m_modificationDirectives) {
      m_indent = 0;
      displayModificationXMLFilePath(modifications, parent2, ++i);
      displayModificationDirective(modifications, parent2);
      modifications.append(LINE_BREAK);
    }
    Label modificationsLabel = (Label)getControl("modifications", Label.class);
    modificationsLabel.setLabel(modifications.toString());
  }

  private void displayElementTree(StringBuilder buffer, Preview.Element element, boolean modification)
  {
    // On first sight an element becomes NO_CHILD if it has no children and CLOSE otherwise, and
    // that flag is cached for later renders.
    OpenFlag open = (OpenFlag) m_openElements.get(element.hashCode());
    if (open == null)
    {
      if (element.getChildElements().isEmpty())
      {
        open = OpenFlag.NO_CHILD;
      }
      else
      {
        open = OpenFlag.CLOSE;
      }
      m_openElements.put(Integer.valueOf(element.hashCode()), open);
    }

    boolean highlight = false;
    if (!modification)
    {
      highlight = element.equals(m_looupTarget);
    }

    // The modification view passes false, so no directives are collected while
    // m_modificationDirectives is being iterated; adding to it then would break that loop.
    displayElementBegin(buffer, element, open, highlight, !modification);

    // Closed and childless elements get no separate end line, because their begin line already
    // ends them.
    if (open == OpenFlag.OPEN || open == OpenFlag.FORCED_OPEN)
    {
      m_indent += INDENT_INCREMENT;
      for ( Preview.Element child : element.getChildElements()) {
        displayElementTree(buffer, child, modification);
      }
      m_indent -= INDENT_INCREMENT;

      displayElementEnd(buffer, element, highlight);
    }
  }

  /**
   * A directive is shown inside its parent and grandparent, both required. For example, the
   * grandparent is at 0 spaces, the parent at 5, the directive tree and the trailing "< ...>"
   * marker at 10.
   */
  private void displayModificationDirective(StringBuilder buffer, Preview.Element element)
  {
    Preview.Element parent1 = element.getParent();
    if (parent1 == null) {
      throw new IllegalStateException("unexpected null primary element for: "
          + element.asConfigElement().toString());
    }
    Preview.Element parent2 = parent1.getParent();
    if (parent2 == null)
    {
      throw new IllegalStateException("unexpected null scope element for: "
          + parent1.asConfigElement().toString());
    }
    displayElementBegin(buffer, parent2, OpenFlag.FORCED_OPEN);
    m_indent += INDENT_INCREMENT;

    displayElementBegin(buffer, parent1, OpenFlag.FORCED_OPEN);
    m_indent += INDENT_INCREMENT;
    displayElementTree(buffer, element, true);
    indent(buffer);
    buffer.append(LESS_THAN).append(CLOSE_ELEMENT_INDICATOR).append(GREATER_THAN);
    buffer.append(LINE_BREAK);
    m_indent -= INDENT_INCREMENT;
    displayElementEnd(buffer, parent1);
    m_indent -= INDENT_INCREMENT;

    displayElementEnd(buffer, parent2);
  }

  private void displayElementBegin(StringBuilder buffer, Preview.Element element, OpenFlag open )
  {
    displayElementBegin(buffer, element, open, false, false);
  }

  private void displayElementBegin(StringBuilder buffer, Preview.Element element, OpenFlag open, boolean highlight, boolean modification)
  {
    indent(buffer);

    if (highlight)
    {
      buffer.append("<i><font color='red'>");
    }
    // Only OPEN and CLOSE get a toggle: CLOSE shows "+" to open, OPEN shows "-" to close.
    if (open == OpenFlag.OPEN || open == OpenFlag.CLOSE)
    {
      buffer.append("<b><font size='+1'>");
      displayTraverseLink(buffer, element, open == OpenFlag.CLOSE);
      buffer.append("</font></b>");
    }

    buffer.append(LESS_THAN);
    makeBold(buffer, element.getName());

    List attributeNames = element.getAttributeNames();
    // The id attribute is moved to the front so it is printed first.
    if (attributeNames.contains(ID)) {
      attributeNames.remove(ID);
      attributeNames.add(0, ID);
    }
    for ( Object attr : attributeNames )
    {
      boolean show = true;
      String attribName = (String)attr;
      String attribValue = element.getAttributeValue(attribName);
      if (m_noDisplayScopes.containsKey(attribName))
      {
        String noDisplayValue = m_noDisplayScopes.get(attribName);
        // Example: with rule "role" -> "" every role attribute is hidden; with "role" -> "admin"
        // only role='admin' is hidden.
        if ((noDisplayValue.length() == 0) || (noDisplayValue.equals(attribValue)))
        {
          show = false;
        }
      }
      
      if (show) {
        buffer.append(" <font color='blue'>").append(attribName).append("=</font><font color='green'>'").append(attribValue).append("'</font>");
      }
    }

    // A collapsed element renders like "<name attr ...>" to show hidden content.
    if (open == OpenFlag.CLOSE) {
      buffer.append(CLOSE_ELEMENT_INDICATOR);
    }
    
    buffer.append(GREATER_THAN);
    if (open == OpenFlag.NO_CHILD)
    {
      // A childless element closes on the same line, e.g. "<name attr>value</name>".
      buffer.append(element.getValue()).append(LESS_THAN).append("/");
      makeBold(buffer, element.getName()).append(GREATER_THAN);
    }
    if (highlight) {
      buffer.append("</font></i>");
    }
    
    if (modification) {
      displayModificationLink(buffer, element);
    }
    
    buffer.append(LINE_BREAK);
  }

  private void displayModificationLink(StringBuilder buffer, Preview.Element element)
  {
    Preview.Element mod = element.getModificationDirective();
    if (mod == null) {
      return;
    }
    
    // Each call appends, so a directive reached from two elements is listed and numbered twice.
    m_modificationDirectives.add(mod);
    // The size after the add is this directive's 1-based number, e.g. the third directive links to
    // "#mod3".
    String anchor = "mod" + m_modificationDirectives.size();

    buffer.append(SPACE);
    buffer.append(SPACE);
    buffer.append("<i>").append("//").append(SPACE);
    buffer.append("<a href=#").append(anchor).append(">");
    buffer.append(this.getString("MSG_MODIFICATION_RESULT")).append(" ").append(m_modificationDirectives.size()).append("</a></i>");
  }
  
  private void displayElementEnd(StringBuilder buffer, Preview.Element element)
  {
    displayElementEnd(buffer, element, false);
  }

  private void displayElementEnd(StringBuilder buffer, Preview.Element element, boolean highlight)
  {
    indent(buffer);
    if (highlight)
      buffer.append("<i><font color='red'>");
    buffer.append(LESS_THAN).append("/");
    makeBold(buffer, element.getName()).append(GREATER_THAN);
    if (highlight)
      buffer.append("</font></i>");
    buffer.append(LINE_BREAK);
  }

  private void displayTraverseLink(StringBuilder buffer, Preview.Element element, boolean traverse)
  {
    int hashCode = element.hashCode();
    buffer.append("<a href='#' onclick='traverseElement(\"");
    // true produces the "open" action with a "+" label; false produces "close" with "-". The
    // element's hashCode identifies it when the request comes back.
    if (traverse)
      buffer.append("open");
    else {
      buffer.append("close");
    }
    buffer.append("\", \"").append(hashCode).append("\");return false;'>");
    if (traverse)
      buffer.append("+");
    else {
      buffer.append("-");
    }
    buffer.append("</a>").append(SPACE);
  }

  private void indent(StringBuilder buffer)
  {
    for (int i = 0; i < m_indent; i++)
      buffer.append(SPACE);
  }

  private void displayExtendedXMLFilePath(StringBuilder buffer, Preview.Element element, boolean extension)
  {
    String xmlFilePath = getXMLFilePath(element, false);
    displayXMLFilePath(buffer, extension ? getString("MSG_EXTENSION_XML_FILE_PATH") : getString("MSG_XML_FILE_PATH"), xmlFilePath);
  }

  private void displayModificationXMLFilePath(StringBuilder buffer, Preview.Element element, int i)
  {
    String xmlFilePath = getXMLFilePath(element, true);

    String title = "<a name=\"mod" + i + "\"><i>" + "'" + getString("MSG_MODIFICATION") + " " + String.valueOf(i) + "'" + SPACE + "</i></a>";
    displayXMLFilePath(buffer, title + getString("MSG_XML_FILE_PATH"), xmlFilePath);
  }

  /**
   * For a tree entry the file-level element is its grandparent; for a directive (modification
   * true) it is one level higher. A ConfigFile yields its path name, any other element yields the
   * dynamic-element message, and a missing level yields the unknown-path message.
   */
  private String getXMLFilePath(Preview.Element element, boolean modification)
  {
    String xmlFilePath = null;
    /* element is primary */
    Preview.Element e = modification ? element.getParent() : element;

    if (e != null)
    {
      /* scope */
      e = e.getParent();
      if (e != null)
      {
        e = e.getParent();
        if (e != null)
        {
          IConfigElement configElement = e.asConfigElement();
          if ((configElement instanceof ConfigFile))
            xmlFilePath = ((ConfigFile) configElement).getPathName();
          else {
            xmlFilePath = getString("MSG_DYNAMIC_CONFIG_ELEMENT");
          }
        }
      }
    }
    if (xmlFilePath == null)
    {
      xmlFilePath = getString("MSG_UNKNOWM_XML_FILE_PATH");
    }
    return xmlFilePath;
  }

  private void displayXMLFilePath(StringBuilder buffer, String title, String xmlFilePath)
  {
    indent(buffer);
    buffer.append("<u>");
    makeBold(buffer, title + ":");
    buffer.append("</u>").append(SPACE).append(SPACE);
    buffer.append("<font color='green'>").append(xmlFilePath).append("</font>");
    buffer.append(LINE_BREAK);
  }

  private void doDisplayContext()
  {
    // Input scopes show their escaped context value, tagged when a default was used. No-input
    // scopes are always tagged, since they only ever receive defaults.
    String useDefault = getString("MSG_USE_DEFAULT");
    StringBuilder buffer = new StringBuilder();
    for ( String scopeName : m_inputScopeNames ) {
      makeBold(buffer, scopeName + ": " );
      String value = m_virtualContext.get(scopeName);
      if (value != null)
      {
        buffer.append(SafeHTMLString.escapeText(value));
      }
      if (m_scopesUseDefault.contains(scopeName))
      {
        buffer.append(" ").append(useDefault);
      }
      buffer.append(LINE_BREAK);
    }
    for ( String scopeName : m_noInputScopeNames ) {
      makeBold(buffer, scopeName + ": ");
      String value = m_virtualContext.get(scopeName);
      if (value == null) {
        value = "";
      }
      buffer.append(value).append(" ").append(useDefault);
      buffer.append(LINE_BREAK);
    }

    Label contextLabel = (Label) getControl("context", Label.class);
    contextLabel.setLabel(buffer.toString());
  }

  /**
   * Index-aligned with getInputScopeHints: entry i of each array belongs to the same scope.
   */
  public String[] getInputScopeNames() {
    return m_inputScopeNames;
  }

  public String[] getInputScopeHints() {
    return m_inputScopeHints;
  }

  private boolean isResultPage() {
    return "result".equals(getComponentPage());
  }
  
  /**
   * Returns the same buffer so calls can be chained.
   */
  private static StringBuilder makeBold(StringBuilder buffer, 
      String value) {
    buffer.append("<b>").append(value).append("</b>");
    return buffer;
  }

}
