/*
 * Turns menu tags from a page parsed by Swing's HTML parser into a JSP-style fragment, appended to
 * the shared actionTableString. The first dmf or dmfx menu tag writes a docbase dropdown and opens
 * a table, a row and one or two cells. After that, TD start tags and TD, TR and TABLE end tags
 * open and close cells, the row and the table. Nested menus open div blocks, and each
 * Testlinks.END_MENU_ERROR passed to handleError closes one of them. tabDepth holds the
 * indentation: openings add a tab and closings remove one, so they must balance or deleteCharAt
 * throws on an empty buffer.
 */
package com.seldevia.webcomponent.testbed;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

class MenuParserCallback extends HTMLEditorKit.ParserCallback {
    /**
     * The tags are compared with equals in handleSimpleTag, so only simple tags named dmf or dmfx
     * produce menu output.
     */
    HTML.UnknownTag dmfTag, dmfxTag;
    /**
     * Gates all table handling; it is set when the first menu writes the table and cleared by a
     * TABLE end tag, so a later menu starts a new table.
     */
    boolean foundFirstMenu;
    /**
     * Number of open menu divs; its parity picks the div style, and handleError closes a div only
     * while it is above zero.
     */
    int menuDepth;
    StringBuffer tabDepth;
    private final StringBuffer actionTableString;
    private final String navigationMenuPath;

    MenuParserCallback(StringBuffer actionTableString, String navigationMenuPath) {
        // Set up some variables we need in the methods below.
        this.actionTableString = actionTableString;
        this.navigationMenuPath = navigationMenuPath;
        dmfTag = new HTML.UnknownTag("dmf");
        dmfxTag = new HTML.UnknownTag("dmfx");
        foundFirstMenu = false;
        menuDepth = 0;
        tabDepth = new StringBuffer();
    }

    /**
     * Writes the cell at the current indentation, then adds a tab so its contents sit one level
     * deeper; the matching tab is removed by handleEndTag or addNewTable. Each cell also bumps the
     * shared Testlinks.m_menuCount.
     */
    public void addNewTableCell() {
        // Add a new cell
        actionTableString
                .append(tabDepth)
                .append("<td valign='top' width='PLACE_HOLDER%'>")
                .append(Testlinks.EOL);

        tabDepth.append("\t");
        Testlinks.m_menuCount++;
    }

    public void addNewTable() {
        // Add the docbase drop down list, then create a new table with a row,
        // the navigation menu cell and a new cell
        actionTableString
                .append("<dmf:datadropdownlist visible='true' name='docbaseDDList' id='docbaseDDList' onselect='" +
                        "onChangeDocbase'>")
                .append(Testlinks.EOL);
        actionTableString.append("  <dmf:dataoptionlist>").append(Testlinks.EOL);
        actionTableString.append("      <dmf:option datafield='docbase' labeldatafield='docbase' />")
                .append(Testlinks.EOL);
        actionTableString.append("  </dmf:dataoptionlist>").append(Testlinks.EOL);
        actionTableString.append("</dmf:datadropdownlist><br />").append(Testlinks.EOL);
        // Add a new table
        actionTableString
                .append("<table width='100%' border='1' cellpadding='0' cellspacing='0' class='defaultDatagridRowStyle'>")
                .append(Testlinks.EOL);
        // The table line itself is not indented; this tab indents the row beneath it.
        tabDepth.append("\t");

        // Add a new row
        actionTableString
                .append(tabDepth)
                .append("<tr>")
                .append(Testlinks.EOL);
        tabDepth.append("\t");

        // This will add the navigation menu
        if (navigationMenuPath.length() != 0) {
            // Add a new cell
            addNewTableCell();
            // Add a new navigation menu
            actionTableString
                    .append(tabDepth)
                    .append("<%@ include file='" + navigationMenuPath + "' %>")
                    .append(Testlinks.EOL);
            // Takes back the tab added by addNewTableCell so the closing td lines up: two tabs
            // after table and row, three inside the cell, then two again.
            tabDepth.deleteCharAt(tabDepth.length() - 1);
            actionTableString
                    .append(tabDepth)
                    .append("</td>")
                    .append(Testlinks.EOL);
        }

        // Add another cell
        addNewTableCell();
    }

    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
        // TD tags met before the first menu produce no output.
        if (t.equals(HTML.Tag.TD) && foundFirstMenu)
            addNewTableCell();
    }

    public void handleError(String text, int position) {
        // A closing message with no open div (menuDepth 0) is ignored, so tabDepth is not
        // shortened below its opening level.
        if (text.equals(Testlinks.END_MENU_ERROR) && foundFirstMenu)
            if (menuDepth > 0) {
                tabDepth.deleteCharAt(tabDepth.length() - 1);
                actionTableString.append(tabDepth).append("</div>").append(Testlinks.EOL);
                menuDepth--;
            }
    }

    public void handleEndTag(HTML.Tag t, int pos) {
        // Close the matching </td>, </tr> and </table> tags once the first menu was found.
        if (t.equals(HTML.Tag.TD) && foundFirstMenu) {
            // Removes the tab its cell added, so the closing tag matches the opening indentation.
            tabDepth.deleteCharAt(tabDepth.length() - 1);
            actionTableString.append(tabDepth).append("</td>").append(Testlinks.EOL);
        }

        if (t.equals(HTML.Tag.TR) && foundFirstMenu) {
            tabDepth.deleteCharAt(tabDepth.length() - 1);
            actionTableString.append(tabDepth).append("</tr>").append(Testlinks.EOL);
        }

        if (t.equals(HTML.Tag.TABLE) && foundFirstMenu) {
            // Clearing the flag makes later TD, TR and TABLE tags do nothing until another menu
            // tag opens a new table.
            actionTableString.append("</table>").append(Testlinks.EOL);
            foundFirstMenu = false;
        }
    }

    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
        // The bare attribute names are matched with the value #DEFAULT, which the Swing parser
        // records for valueless attributes; the checks run in order, so a tag with both menu and
        // actionmenuitem is handled as a menu.
        if (t.equals(dmfTag) || t.equals(dmfxTag))
            if (a.containsAttribute("menu", "#DEFAULT")) {
                StringBuffer newTag = new StringBuffer();

                if (!foundFirstMenu) {
                    addNewTable();
                    foundFirstMenu = true;
                }

                // Raised before the parity test, so a top-level menu (depth 1) gets the 'menu'
                // style and a menu nested inside it (depth 2) gets defaultDatagridRowStyle.
                menuDepth++;
                // We create a <dmf:label/> tag by hand to show the name of the menu.
                newTag.append("<dmf:label nlsid='");
                // A missing nlsid is appended through append(Object) and so comes out as the text
                // null.
                newTag.append(a.getAttribute("nlsid"));
                newTag.append("' cssclass='menuBarDisabled' />");

                actionTableString
                        .append(tabDepth)
                        .append(newTag.toString())
                        .append(Testlinks.EOL);

                // Build a custom css menu, alternating between two styles for nested menus
                if (menuDepth % 2 == 0)
                    actionTableString
                            .append(tabDepth)
                            .append("<div class='defaultDatagridRowStyle' style='margin-left:15;'>")
                            .append(Testlinks.EOL);
                else
                    actionTableString
                            .append(tabDepth)
                            .append("<div class='menu' style='margin-left:15;'>")
                            .append(Testlinks.EOL);

                // Indents the menu's items inside the div; handleError removes this tab when it
                // closes the div.
                tabDepth.append("\t");
            } else if (a.containsAttribute("actionmenuitem", "#DEFAULT")) {
                StringBuffer newTag = new StringBuffer();

                newTag.append("<dmfx:actionlink action='");
                newTag.append(a.getAttribute(HTML.Attribute.ACTION));
                newTag.append("' nlsid='");
                newTag.append(a.getAttribute("nlsid"));
                if (a.getAttribute("dynamic") != null) {
                    // Each optional attribute begins by closing the quote of the value before it,
                    // so the closing append below always ends the last open quote.
                    newTag.append("' dynamic='");
                    newTag.append(a.getAttribute("dynamic"));
                }
                if (a.getAttribute(HTML.Attribute.NAME) != null) {
                    newTag.append("' name='");
                    newTag.append(a.getAttribute(HTML.Attribute.NAME));
                }
                if (a.getAttribute(HTML.Attribute.ID) != null) {
                    newTag.append("' id='");
                    newTag.append(a.getAttribute(HTML.Attribute.ID));
                }
                newTag.append("' cssclass='actions' showifdisabled='true' showifinvalid='true' />");

                actionTableString
                        .append(tabDepth)
                        .append(newTag.toString())
                        .append(Testlinks.EOL);
            } else if (a.containsAttribute("menuseparator", "#DEFAULT"))
                actionTableString
                        .append(tabDepth)
                        .append("<hr />")
                        .append(Testlinks.EOL);
            else if (a.containsAttribute("menuitem", "#DEFAULT")) {
                StringBuffer newTag = new StringBuffer();

                // nlsid and onclick are always written, even when absent; only runatclient, name
                // and id are optional.
                newTag.append("<dmf:link nlsid='");
                newTag.append(a.getAttribute("nlsid"));
                newTag.append("' onclick='");
                newTag.append(a.getAttribute("onclick"));
                if (a.getAttribute("runatclient") != null) {
                    newTag.append("' runatclient='");
                    newTag.append(a.getAttribute("runatclient"));
                }
                if (a.getAttribute(HTML.Attribute.NAME) != null) {
                    newTag.append("' name='");
                    newTag.append(a.getAttribute(HTML.Attribute.NAME));
                }
                if (a.getAttribute(HTML.Attribute.ID) != null) {
                    newTag.append("' id='");
                    newTag.append(a.getAttribute(HTML.Attribute.ID));
                }
                // The trailing br puts each plain link on its own line, while action links rely on
                // their cssclass.
                newTag.append("' cssclass='actions' /><br />");

                actionTableString
                        .append(tabDepth)
                        .append(newTag.toString())
                        .append(Testlinks.EOL);
            }
    }
}
