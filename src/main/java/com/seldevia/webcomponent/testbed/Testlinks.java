/*
 * Builds a testbed page fragment from a WDK menubar JSP and backs the docbase selector that
 * fragment contains. parseWDKMenubar runs the Swing HTML parser over the menubar file and turns
 * default dmf and dmfx menus, action menu items, separators and menu items into labels, action
 * links, links and nested divs. These are laid out in the cells of a single-row table, one cell
 * per td after the first default menu. createActionTable writes that text to the action table
 * path. The fragment declares the docbaseDDList drop-down, whose onselect is onChangeDocbase and
 * which onInit fills with sorted docbase names. The static m_menuCount holds the cell count and is
 * shared by all instances and by the parser callback.
 */
package com.seldevia.webcomponent.testbed;

import com.seldevia.fc.client.IDfDocbaseMap;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.databound.ArrayResultSet;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.Collator;
import java.util.Arrays;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Component for the test bed links, parameterized by menupath,
 * navigationlinks, and actiontable
 */
public class Testlinks extends Component
{
    protected final String PARAM_MENUPATH = "menupath";

    /**
     * Real filesystem path of the menubar JSP, resolved by createActionTable from the menupath
     * argument.
     */
    protected String m_menuPath = null;

    protected final String PARAM_NAVIGATIONLINKS = "navigationlinks";

    /**
     * Used verbatim as the file of a JSP include directive in the first table cell. An empty value
     * leaves that cell out.
     */
    protected String m_navigationLinks = null;

    protected final String PARAM_ACTIONTABLE = "actiontable";

    /**
     * Real filesystem path that the generated action table is written to. Each build replaces the
     * file.
     */
    protected String m_actionTable = null;

    protected DataDropDownList m_listDocbases = null;

    /**
     * Cells opened by the last parse, reset to zero at the start of every parseWDKMenubar call and
     * used as the divisor for cell widths. onInit treats zero as not yet built, so once a parse
     * has opened cells, no later instance rebuilds the table.
     */
    static int m_menuCount = 0;

    /**
     * Parser error message that handleError takes as the end of a menu.
     */
    protected static final String END_MENU_ERROR = "end.unrecognizeddmf??";

    /**
     * Platform line separator appended after each generated line.
     */
    public static final String EOL = System.getProperty("line.separator");

    /**
     * Builds the action table once and fills the docbase list
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        // A parse that opened no cells, or a missing menupath, leaves the count at zero, so the
        // next init tries again.
        if (m_menuCount == 0)
        {
            createActionTable();
        }
        // Filled on every init, since each instance holds its own control.
        createDocbaseDropDownList(this);
    }

    private void createDocbaseDropDownList(Component comp)
    {
        try
        {
            // Looks up the docbaseDDList control, the drop-down that the generated fragment
            // declares.
            m_listDocbases = (DataDropDownList)comp.getControl("docbaseDDList", DataDropDownList.class);
            IDfDocbaseMap map = SessionManagerHttpBinding.getDocbrokerClient().getDocbaseMap();
            // Names are copied from the docbroker's docbase map by index into an array sized to
            // the map's count. Zero docbases gives an empty list.
            int count = map.getDocbaseCount();
            String[] docbaseArray = new String[count];
            for (int i = 0; i < count; i++)
            {
                docbaseArray[i] = map.getDocbaseName(i);
            }

            Collator localizedCollator = Collator.getInstance(LocaleService.getLocale());
            // At SECONDARY strength in the current locale, accents count but case does not. Sales
            // and sales compare equal and, since the sort is stable, keep their map order.
            localizedCollator.setStrength(Collator.SECONDARY);
            Arrays.sort(docbaseArray, localizedCollator);

            ArrayResultSet data = new ArrayResultSet(docbaseArray, "docbase");
            m_listDocbases.getDataProvider().setScrollableResultSet(data);
            // Preselects the session's current docbase.
            m_listDocbases.setValue(SessionManagerHttpBinding.getCurrentDocbase());
        }
        catch (DfException e)
        {
            // A DfException while reading the map only adds a message. The list keeps whatever
            // data it already had.
            MessageService.addMessage(this, "MSG_DOCBASE_LIST_FAILURE");
        }
    }

    /**
     * Handler named by the generated list's onselect. A docbase the session is already connected
     * to becomes the client docbase and the page gets an onRefresh client event. Otherwise an
     * onLogin client event is raised carrying the docbase name.
     */
    public void onChangeDocbase(DataDropDownList ddl, ArgumentList args)
    {
        String docbase = ddl.getValue();
        if (SessionManagerHttpBinding.isConnectedToDocbase(docbase))
        {
            SessionManagerHttpBinding.setClientDocbase(docbase);
            setClientEvent("onRefresh", null);
        }
        else
        {
            ArgumentList parameters = new ArgumentList();
            parameters.add("docbase", docbase);
            setClientEvent("onLogin", parameters);
        }
    }

    /**
     * Adds clearMessageEventHandler to the inherited event names so it can be invoked as an event
     * on this component.
     */
    public String[] getEventNames()
    {
        return (Util.concatarray(super.getEventNames(), new String[]{
            "clearMessageEventHandler"
        }));
    }

    public void clearMessageEventHandler(Control ctl, ArgumentList args)
    {
        MessageService.clear(this);
    }

    /**
     * Reads the menubar.jsp file and parses the contents so WDK development
     * objects can be tested from the webtop testbed.
     */
    public void createActionTable()
    {
        // A missing or empty menupath writes nothing, leaves the path fields unset and keeps
        // m_menuCount at zero.
        if (lookupString(PARAM_MENUPATH) == null || lookupString(PARAM_MENUPATH).length() == 0)
        {
            return;
        }

        // menupath and actiontable are mapped to real paths through the servlet context.
        // navigationlinks stays web-relative because it ends up inside an include directive.
        m_menuPath = getPageContext().getServletContext().getRealPath(lookupString(PARAM_MENUPATH));
        m_navigationLinks = lookupString(PARAM_NAVIGATIONLINKS);
        m_actionTable = getPageContext().getServletContext().getRealPath(lookupString(PARAM_ACTIONTABLE));

        FileWriter fOut = null;

        try
        {
            fOut = new FileWriter(m_actionTable);
            // The whole fragment is produced before this single write, so a parse or read failure
            // still writes its error text into the file.
            fOut.write(parseWDKMenubar(m_menuPath, m_navigationLinks));
            fOut.close();
        }
        catch (IOException exp)
        {
            exp.printStackTrace();
            MessageService.addMessage(this, "MSG_WRITE_ACTIONTABLE_FAILURE");
        }
    }

    /**
     * Static so main can run it outside a servlet container. Read and parse failures are not
     * thrown; their text is appended after whatever was already generated. Cell widths start as
     * PLACE_HOLDER and are filled in at the end.
     */
    public static String parseWDKMenubar(final String menuPath, final String navigationMenuPath)
    {
        StringBuffer actionTableString = new StringBuffer();

        // The callback keeps its state across parser calls: whether the first default menu has
        // been seen, the current menu nesting depth, and tabDepth, a run of tabs used as
        // indentation that grows with each opened element and shrinks with each close.
        HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback()
        {
            HTML.UnknownTag dmfTag = new HTML.UnknownTag("dmf");

            HTML.UnknownTag dmfxTag = new HTML.UnknownTag("dmfx");

            boolean foundFirstMenu = false;

            int menuDepth = 0;

            StringBuffer tabDepth = new StringBuffer();

            // Opens a cell, indents one level and counts the cell in m_menuCount. The matching
            // close is written by handleEndTag or, for the navigation cell, by addNewTable.
            public void addNewTableCell()
            {
                actionTableString.append(tabDepth).append("<td valign='top' width='PLACE_HOLDER%'>").append(EOL);
                tabDepth.append("\t");
                m_menuCount++;
            }

            // Runs when the first default menu appears. It writes the docbase drop-down, the table
            // and its only row, an optional navigation cell, and then opens the cell the first
            // menu goes into; the menubar's own closing td later closes that cell.
            public void addNewTable()
            {
                actionTableString.append(
                        "<dmf:datadropdownlist visible='true' name='docbaseDDList' id='docbaseDDList' onselect='onChangeDocbase'>").append(
                        EOL);
                actionTableString.append("  <dmf:dataoptionlist>").append(EOL);
                actionTableString.append("      <dmf:option datafield='docbase' labeldatafield='docbase' />").append(
                        EOL);
                actionTableString.append("  </dmf:dataoptionlist>").append(EOL);
                actionTableString.append("</dmf:datadropdownlist><br />").append(EOL);
                actionTableString
                        .append(
                                "<table width='100%' border='1' cellpadding='0' cellspacing='0' class='defaultDatagridRowStyle'>")
                        .append(EOL);
                tabDepth.append("\t");
                actionTableString.append(tabDepth).append("<tr>").append(EOL);
                tabDepth.append("\t");

                // An empty navigationMenuPath omits the navigation cell. With three further cells,
                // widths become 33 each instead of 25.
                if (navigationMenuPath.length() != 0)
                {
                    addNewTableCell();
                    actionTableString.append(tabDepth).append(
                            "<%@ include file='" + navigationMenuPath + "' %>").append(EOL);
                    // Closed at once, undoing the indent that addNewTableCell added.
                    tabDepth.deleteCharAt(tabDepth.length() - 1);
                    actionTableString.append(tabDepth).append("</td>").append(EOL);
                }

                addNewTableCell();
            }

            public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos)
            {
                // Once the first menu has been found, every <td> in the
                // menubar.jsp file adds a new cell to the single-row table.
                // One additional cell holds the navigation links for the
                // testbed.
                if (t.equals(HTML.Tag.TD) && foundFirstMenu)
                {
                    addNewTableCell();
                }
            }

            // For all menus, 1 div tag exists that has no closing tag.
            // Ignore all menus depth of 0.
            // Add a closing div tag for every menu depth > 0 when the parser
            // reports an unrecognized dmf end tag.
            public void handleError(java.lang.String errorMsg, int pos)
            {
                // The depth check lets each such error close at most one div per opened menu.
                // Surplus errors, and errors before the first menu, write nothing.
                if (errorMsg.equals(END_MENU_ERROR) && foundFirstMenu && menuDepth > 0)
                {
                    tabDepth.deleteCharAt(tabDepth.length() - 1);
                    actionTableString.append(tabDepth).append("</div>").append(EOL);
                    menuDepth--;
                }
            }

            public void handleEndTag(HTML.Tag t, int pos)
            {
                // A closing td before the first default menu, or after the table has closed,
                // writes nothing.
                if (t.equals(HTML.Tag.TD) && foundFirstMenu)
                {
                    // Each menu, whether it is an action or a sub-menu will
                    // get contained within its own <td> tag
                    tabDepth.deleteCharAt(tabDepth.length() - 1);
                    actionTableString.append(tabDepth).append("</td>").append(EOL);
                }
                if (t.equals(HTML.Tag.TR) && foundFirstMenu)
                {
                    tabDepth.deleteCharAt(tabDepth.length() - 1);
                    actionTableString.append(tabDepth).append("</tr>").append(EOL);
                }
                if (t.equals(HTML.Tag.TABLE) && foundFirstMenu)
                {
                    // If we have found the first menu, and now we see a
                    // </TABLE> tag, we need to
                    // reset the foundFirstMenu flag as there could be other
                    // tables in the menubar.jsp file
                    actionTableString.append("</table>").append(EOL);
                    // A later default menu would call addNewTable again and start a second table,
                    // with its own drop-down.
                    foundFirstMenu = false;
                }
            }

            public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos)
            {
                // Only the parser's unknown dmf and dmfx tags are handled. Each check looks for an
                // attribute present with the #DEFAULT value, which the Swing parser gives to
                // attributes written without a value.
                if (t.equals(dmfTag) || t.equals(dmfxTag))
                {
                    StringBuffer formattedTagBuffer = new StringBuffer();
                    if (a.containsAttribute("menu", "#DEFAULT"))
                    {
                        if (!foundFirstMenu)
                        {
                            addNewTable();
                            foundFirstMenu = true;
                        }
                        // Depth rises before the div style is chosen. The outermost menu, at depth
                        // 1, gets the menu class; a submenu inside it, at depth 2, gets
                        // defaultDatagridRowStyle; and the two alternate from there.
                        menuDepth++;

                        formattedTagBuffer.append("<dmf:label nlsid='");
                        // A missing nlsid is appended as the text null.
                        formattedTagBuffer.append(a.getAttribute("nlsid"));
                        formattedTagBuffer.append("' cssclass='menuBarDisabled' />");

                        actionTableString.append(tabDepth).append(formattedTagBuffer.toString()).append(EOL);
                        if (menuDepth % 2 == 0)
                        {
                            actionTableString
                                    .append(tabDepth)
                                    .append("<div class='defaultDatagridRowStyle' style='margin-left:15;'>")
                                    .append(EOL);
                        }
                        else
                        {
                            actionTableString.append(tabDepth).append("<div class='menu' style='margin-left:15;'>")
                                    .append(EOL);
                        }
                        // The div opened here is closed, with this indent removed, by handleError
                        // when the menu's end error arrives.
                        tabDepth.append("\t");
                    }
                    else if (a.containsAttribute("actionmenuitem", "#DEFAULT"))
                    {
                        formattedTagBuffer.append("<dmfx:actionlink action='");
                        formattedTagBuffer.append(a.getAttribute(HTML.Attribute.ACTION));
                        formattedTagBuffer.append("' nlsid='");
                        formattedTagBuffer.append(a.getAttribute("nlsid"));
                        // dynamic, name and id are copied only when present. Each begins by
                        // closing the previous value's quote, which is why the fixed tail starts
                        // with a quote.
                        if (a.getAttribute("dynamic") != null)
                        {
                            formattedTagBuffer.append("' dynamic='");
                            formattedTagBuffer.append(a.getAttribute("dynamic"));
                        }
                        if (a.getAttribute(HTML.Attribute.NAME) != null)
                        {
                            formattedTagBuffer.append("' name='");
                            formattedTagBuffer.append(a.getAttribute(HTML.Attribute.NAME));
                        }
                        if (a.getAttribute(HTML.Attribute.ID) != null)
                        {
                            formattedTagBuffer.append("' id='");
                            formattedTagBuffer.append(a.getAttribute(HTML.Attribute.ID));
                        }
                        formattedTagBuffer.append("' cssclass='actions' showifdisabled='true' showifinvalid='true' />");

                        actionTableString.append(tabDepth).append(formattedTagBuffer.toString()).append(EOL);
                    }
                    // Menu separators become <hr> tags.
                    else if (a.containsAttribute("menuseparator", "#DEFAULT"))
                    {
                        actionTableString.append(tabDepth).append("<hr />").append(EOL);
                    }
                    else if (a.containsAttribute("menuitem", "#DEFAULT"))
                    {
                        // Menu items become plain links whose onclick is copied as written.
                        // runatclient, name and id are added when present, and each link is
                        // followed by a line break.
                        formattedTagBuffer.append("<dmf:link nlsid='");
                        formattedTagBuffer.append(a.getAttribute("nlsid"));
                        formattedTagBuffer.append("' onclick='");
                        formattedTagBuffer.append(a.getAttribute("onclick"));
                        if (a.getAttribute("runatclient") != null)
                        {
                            formattedTagBuffer.append("' runatclient='");
                            formattedTagBuffer.append(a.getAttribute("runatclient"));
                        }
                        if (a.getAttribute(HTML.Attribute.NAME) != null)
                        {
                            formattedTagBuffer.append("' name='");
                            formattedTagBuffer.append(a.getAttribute(HTML.Attribute.NAME));
                        }
                        if (a.getAttribute(HTML.Attribute.ID) != null)
                        {
                            formattedTagBuffer.append("' id='");
                            formattedTagBuffer.append(a.getAttribute(HTML.Attribute.ID));
                        }
                        formattedTagBuffer.append("' cssclass='actions' /><br />");

                        actionTableString.append(tabDepth).append(formattedTagBuffer.toString()).append(EOL);
                    }
                }
            }
        };

        // A missing file is reported in the output text and input stays null, so parsing is
        // skipped.
        FileReader input = null;

        try
        {
            input = new FileReader(menuPath);
        }
        catch (FileNotFoundException exp)
        {
            exp.printStackTrace();
            actionTableString.append(exp.toString());
        }

        try
        {
            // Reset even when the file could not be opened, so a failed read reports zero cells
            // and onInit will try again.
            m_menuCount = 0;
            if (input != null)
            {
                // Passing false means charset declarations in the document are not ignored.
                new ParserDelegator().parse(input, parserCallback, false);
            }
        }
        catch (IOException exp2)
        {
            exp2.printStackTrace();
            actionTableString.append(exp2.toString());
        }

        String tempString = actionTableString.toString();
        // No cell exists to size when none was created, for example when the file has no
        // default menu or could not be read.
        if (m_menuCount > 0)
        {
            // Integer division spreads 100 percent over the cells: 4 cells give 25 each, while 3
            // give 33, leaving the row at 99.
            tempString = tempString.replaceAll("PLACE_HOLDER", Integer.toString(100 / m_menuCount));
        }

        return (tempString);
    }

    /**
     * Prints the generated fragment for a menubar path and a navigation include path, so the
     * conversion can be checked from the command line. Any other argument count prints usage and
     * exits with status 0.
     */
    public static void main(String[] args)
    {
        // Two arguments must be entered.
        if (args.length != 2)
        {
            System.out.println("This class takes two arguments.");
            System.out.println("The first argument is the path to the menubar.jsp file to parse "
                    + "(i.e. \"R:\\WDKApps_5.3\\app\\webtop\\classic\\menubar\\menubar.jsp\").");
            System.out
                    .println("The second argument is a relative path to the JSP file that contains the "
                            + "Navigation links for the testbed (i.e. \"/webcomponent/testbed/wdklinks.jsp\").");
            System.exit(0);
        }
        else
        { // Run the parseWDKMenubar method
            System.out.println(Testlinks.parseWDKMenubar(args[0], args[1]));
        }
    } // end main method
}
