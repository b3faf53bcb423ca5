<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%@ page import="com.seldevia.web.form.Form" %>
<%-- Component changesearchsources (com.seldevia.webcomponent.library.changesearchsources.ChangeSearchSources), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="errorsearchsources"/></p>
<p><dmf:multiselector name="externalsearchsourcesselector" size="10"/></p>
<p><dmf:panel name="externalsourcespanel"></dmf:panel></p>
<p><dmf:hidden name="hiddenText"/></p>
<p><dmf:listbox name="searchsourceslistbox" size="5"/> <dmf:button name="searchsourcesremovebutton" nlsid="MSG_REMOVE_BUTTON_CLICK" tooltipnlsid="MSG_REMOVE_REPOSITORIES_INCLUDED_SEARCH_PATH_TIP" onclick="removeSearchSources" runatclient="true"/></p>
<%-- Remove takes the chosen sources out of the list; the hidden field (the sources Add and OK read) keeps the ones left,
     joined by "//" as ChangeSearchSources writes them. --%>
<% Form sourcesForm = (Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE); %>
<script type="text/javascript">
function removeSearchSources(button)
{
    var list = button.form.elements["<%=sourcesForm.getControl("searchsourceslistbox").getElementName()%>"];
    for (var i = list.options.length - 1; i >= 0; i--)
    {
        if (list.options[i].selected)
            list.remove(i);
    }
    var sources = [];
    for (var o = 0; o < list.options.length; o++)
        sources.push(list.options[o].value);
    button.form.elements["<%=sourcesForm.getControl("hiddenText").getElementName()%>"].value = sources.join("//");
}
</script>
<p><dmfx:multidocbasetree name="searchsourcestree"/></p>
<p><dmf:checkbox name="setasdefaultcheckbox"/></p>
<p><dmf:button name="addbuttonclick" nlsid="MSG_ADD_BUTTON_CLICK" onclick="onAddButtonClick"/></p>
</dmf:form>
</body>
</html>
