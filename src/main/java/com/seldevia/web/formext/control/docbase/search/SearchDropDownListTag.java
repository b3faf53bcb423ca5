/*
 * Tag handler for the search drop-down list. It links each control to the enclosing
 * RepositorySearch. For the onselect event it can also render client script that skips the submit
 * when the old and new values belong to one declared compatibility group. renderEventArg takes
 * that path only when the SearchDropDownList has a compatibility table, and
 * renderCompatibleEventArg writes the script, passing every embedded value through
 * escapeScriptString.
 */
package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DropDownListTag;

public class SearchDropDownListTag extends DropDownListTag {

    /**
     * Throws IllegalStateException when there is no enclosing RepositorySearch and the control is
     * not one itself; the control must implement ISearchControl or the cast fails.
     */
    protected void setControlProperties(Control control) {
        super.setControlProperties(control);

        // Find the enclosing RepositorySearch
        RepositorySearch theSearch = (RepositorySearch) SearchControlTag.
            findAncestorControl(this, RepositorySearch.class);

        if (theSearch != null) {
            ((ISearchControl) control).setRepositorySearch(theSearch);
        } else if (control instanceof RepositorySearch) {
            ((ISearchControl) control).setRepositorySearch((RepositorySearch) control);
        } else {
            throw new IllegalStateException(
                    "A search control is used without an enclosing repositorysearch tag");
        }
    }
    protected Class getControlClass() {
        return SearchDropDownList.class;
    }

    protected void renderEventArg(StringBuffer bfr, String attrName,
                                  String eventName) {
        SearchDropDownList control = (SearchDropDownList) getControl();

        // All four checks must hold, so a control that runs at client or has no compatibility
        // table keeps the default event rendering.
        if ((control.getEventHandlerMethod(eventName) != null)
                && eventName.equals("onselect") && !control.isRunAtClient()
                && control.getCompatiableOnSelectValues() != null) {
            renderCompatibleEventArg(bfr, attrName, eventName);
        } else {
            super.renderEventArg(bfr, attrName, eventName);
        }
    }

    protected void renderCompatibleEventArg(StringBuffer bfr, String attrName,
                                            String eventName) {
        SearchDropDownList control = (SearchDropDownList) getControl();
        String[][] compatibaleVals = control.getCompatiableOnSelectValues();

        bfr.append(" ");
        bfr.append(attrName);
        bfr.append("=\"var dfxcompatable=new Array(");

        // Each group becomes one string literal with a leading and trailing comma; groups
        // {"a","b"} and {"c"} render as ',a,b,' and ',c,', so matching on ',a,' finds whole values
        // only.
        for (int iLoop = 0; iLoop < compatibaleVals.length; iLoop++) {
            if (iLoop > 0)
                bfr.append(", ");
            
            bfr.append("',");

            for (int iSubLoop = 0; iSubLoop < compatibaleVals[iLoop].length;
                     iSubLoop++) {
            	bfr.append(escapeScriptString(compatibaleVals[iLoop][iSubLoop]));
            	bfr.append(",");
            }

            bfr.append("'");
        }

        bfr.append(");");
        bfr.append("var dfxprevval=',");
        bfr.append(escapeScriptString(control.getValue()));
        bfr.append(",';");
        bfr.append("var dfxcurval=',' + this.value + ',';");
        bfr.append("var fFireEvent=true;");
        // If any single group holds both the previous value and this.value, the submit is
        // suppressed. With the groups above, a change from a to b submits nothing, while a change
        // from a to c submits.
        bfr.append("for(var i=0; i<dfxcompatable.length; i++) {");
        bfr.append("if (dfxcompatable[i].indexOf(dfxprevval) > -1 ");
        bfr.append("&& dfxcompatable[i].indexOf(dfxcurval) > -1) ");
        bfr.append("{fFireEvent=false; break;}}");
        bfr.append("if (fFireEvent) {");
        bfr.append("setKeys(event);");
        renderSubmitCode(bfr, eventName);
        bfr.append("} \" ");

        boolean isAllAccessibilitiesEnabled = AccessibilityService
                .isAllAccessibilitiesEnabled();

        // With accessibility enabled, a keypress handler is added that submits without the
        // compatibility check.
        if (isAllAccessibilitiesEnabled) {
            bfr.append(" onkeypress='setKeys(event);");
            renderSubmitCode(bfr, eventName);
            bfr.append("' ");
        }
    }

    private static String escapeScriptString(String value) {
        String str = String.valueOf(value);
        StringBuffer buf = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == ' ' || c == '_' || c == '-' || c == '.') {
                buf.append(c);
            } else {
                String hex = Integer.toHexString(c);
                buf.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    buf.append('0');
                }
                buf.append(hex);
            }
        }
        return buf.toString();
    }
}
