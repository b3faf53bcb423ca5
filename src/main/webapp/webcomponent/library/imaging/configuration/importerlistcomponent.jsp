<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%@ page import="com.seldevia.web.form.Form" %>
<%-- Component importerlistcomponent (com.seldevia.webcomponent.library.imaging.configuration.listview.ImporterListComponent), page "start": the items of the
     application (with the inherited ones when the box is checked); an importer's name opens it (tseditimporter: importerconfigcomponent); the checked rows are removed
     from the application (tsremoveitem: the list's onremoveitem handler). A row chosen beside its name is told to the list
     in the background (onSelectDashboard, an inline event: the page and its ticked rows stay). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:checkbox name="showinherited" nlsid="MSG_SHOW_INHERITED" onclick="showInhrited"/></p>
<dmfx:actionmultiselect name="multiselect">
<dmf:datagrid name="datagrid" paged="true" rowselection="true">
  <tr><th></th><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_STATUS"/></th><th><dmf:label nlsid="MSG_DEFINED_APP"/></th></tr>
  <dmf:datagridrow><td><dmf:datagridrowevent eventname="select" eventhandler="selectListRow" runatclient="true"><dmfx:actionmultiselectcheckbox name="check" value="false"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="object_name" datafield="object_name"/></dmfx:actionmultiselectcheckbox><dmf:argument name="objectId" datafield="r_object_id"/></dmf:datagridrowevent></td><td><dmfx:actionlink name="itemlink" action="tseditimporter" datafield="object_name"><dmf:argument name="object_name" datafield="object_name"/></dmfx:actionlink></td><td><dmf:label datafield="status"/></td><td><dmf:label datafield="defining_app"/></td></dmf:datagridrow>
  <dmf:nodatarow><td colspan="4"><dmf:label nlsid="MSG_NO_ITEMS"/></td></dmf:nodatarow>
  <tr><td colspan="4"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
<p><dmfx:actionbutton name="remove" action="tsremoveitem" dynamic="multiselect" nlsid="MSG_REMOVE"/></p>
</dmfx:actionmultiselect>
<% Form list = (Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE); %><script type="text/javascript">function selectListRow(id) {
postInlineServerEvent(null, null, "<%= list.getControl("datagrid").getElementName() %>", "<%= list.getElementName() %>", "onSelectDashboard", "objectId", id); }</script>
</dmf:form>
</body>
</html>
