<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%@ page import="com.seldevia.web.form.Form" %>
<%-- Component taskspacetablist (com.seldevia.webcomponent.library.imaging.configuration.listview.TaskSpaceTabList), page "start": the items of the
     application (with the inherited ones when the box is checked); a tab's name opens its configuration form (tsedittab: tabconfig in edittabcontainer); the checked rows are removed
     from the application (tsremoveitem: the list's onremoveitem handler). A row chosen beside its name opens the tab's configuration
     too (onSelectTab: tabconfig in edittabcontainer); a row's check box only ticks it. --%>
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
  <tr><th></th><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_ORIGIN"/></th><th><dmf:label nlsid="MSG_TYPE"/></th><th><dmf:label nlsid="MSG_DEFINED_APP"/></th></tr>
  <dmf:datagridrow><td><dmf:datagridrowevent eventname="select" eventhandler="selectListRow" runatclient="true"><dmfx:actionmultiselectcheckbox name="check" value="false"><dmf:argument name="objectId" datafield="name"/><dmf:argument name="object_name" datafield="name"/></dmfx:actionmultiselectcheckbox><dmf:argument name="object_name" datafield="name"/></dmf:datagridrowevent></td><td><dmfx:actionlink name="itemlink" action="tsedittab" datafield="name"><dmf:argument name="object_name" datafield="name"/></dmfx:actionlink></td><td><dmf:label datafield="origin"/></td><td><dmf:label datafield="type_label"/></td><td><dmf:label datafield="defining_app"/></td></dmf:datagridrow>
  <dmf:nodatarow><td colspan="5"><dmf:label nlsid="MSG_NO_ITEMS"/></td></dmf:nodatarow>
  <tr><td colspan="5"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
<p><dmfx:actionbutton name="remove" action="tsremoveitem" dynamic="multiselect" nlsid="MSG_REMOVE"/></p>
</dmfx:actionmultiselect>
<% Form list = (Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE); %><script type="text/javascript">function selectListRow(name) {
postServerEvent(null, "<%= list.getControl("datagrid").getElementName() %>", "<%= list.getElementName() %>", "onSelectTab", "object_name", name); }</script>
</dmf:form>
</body>
</html>
