<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ page import="com.seldevia.web.util.SafeHTMLString, com.seldevia.webcomponent.library.imaging.configuration.TabsConfig" %>
<%-- Component roletabsconfig (com.seldevia.webcomponent.library.imaging.configuration.TabsConfig), page "start": the
     application's tabs and those assigned to the role; a tab chosen in the assigned list (onSelectedItemClicked, which
     TabsConfig wires to the list) that is a configuration tab of the designer's role (getConfigTabNames) can't be
     removed. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:multiselector name="tabsselector" size="10"/></p>
<p><dmf:label name="messagelabel_at" nlsid="MSG_NO_TAB_ASSIGNED"/></p>
<% TabsConfig tabsConfig = (TabsConfig)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   String[] configTabs = tabsConfig.getConfigTabNames(); %>
<script type="text/javascript">
function onSelectedItemClicked(list)
{
    var configTabs = [<% for (int i = 0; configTabs != null && i < configTabs.length; i++) { %><%= i > 0 ? "," : "" %>'<%= SafeHTMLString.escapeScriptLiteral(configTabs[i]) %>'<% } %>];
    var locked = false;
    for (var i = 0; i < list.options.length; i++)
    {
        for (var c = 0; list.options[i].selected && c < configTabs.length; c++)
            locked = locked || list.options[i].value == configTabs[c];
    }
    list.form.elements['<%= tabsConfig.getRemoveButtonName() %>'].disabled = locked;
}
</script>
</dmf:form>
</body>
</html>
