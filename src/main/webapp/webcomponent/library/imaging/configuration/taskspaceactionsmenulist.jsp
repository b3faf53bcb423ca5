<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component taskspaceactionsmenulist (com.seldevia.webcomponent.library.imaging.configuration.listview.TaskSpaceActionsMenuList), page "start": the items of the
     application (with the inherited ones when the box is checked); a menu's name opens it (onSelectAction: actionmenuconfig with its component actionmenuconfigcomponent); the checked rows are removed
     from the application (tsremoveitem: the list's onremoveitem handler). --%>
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
<dmf:datagrid name="datagrid" paged="true">
  <tr><th></th><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_STATUS"/></th><th><dmf:label nlsid="MSG_DEFINED_APP"/></th></tr>
  <dmf:datagridrow><td><dmfx:actionmultiselectcheckbox name="check" value="false"><dmf:argument name="objectId" datafield="name"/><dmf:argument name="object_name" datafield="name"/></dmfx:actionmultiselectcheckbox></td><td><dmf:link name="itemlink" onclick="onSelectAction" datafield="name"><dmf:argument name="object_name" datafield="name"/><dmf:argument name="component" value="actionmenuconfigcomponent"/></dmf:link></td><td><dmf:label datafield="status"/></td><td><dmf:label datafield="defining_app"/></td></dmf:datagridrow>
  <dmf:nodatarow><td colspan="4"><dmf:label nlsid="MSG_NO_ITEMS"/></td></dmf:nodatarow>
  <tr><td colspan="4"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
<p><dmfx:actionbutton name="remove" action="tsremoveitem" dynamic="multiselect" nlsid="MSG_REMOVE"/></p>
</dmfx:actionmultiselect>
</dmf:form>
</body>
</html>
