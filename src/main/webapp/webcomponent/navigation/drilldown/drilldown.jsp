<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.webcomponent.navigation.AbstractNavigation" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component drilldown (com.seldevia.webcomponent.navigation.drilldown.DrillDown), page "start": the
     folders (a folder's name opens it, onClickFolder) and the documents (onClickDocument) of the
     folder or of the cabinets; each row offers the actions on its object (objectactions.jspf), its
     check box selects it for the menu bar's items. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label name="drilldown_title"/></h1>
<p><dmf:breadcrumb name="drilldown_breadcrumb" onclick="onClickBreadcrumb"/></p>
<%@ include file="/webcomponent/navigation/doclist/listactions.jspf" %>
<dmf:panel name="banner_background"><dmfx:roombanner name="banner"/><dmfx:richtextdisplay name="folder_description"/></dmf:panel>
<p><dmf:dropdownlist name="nav_filter" onselect="onSelectTypeFilter"/></p>
<dmf:hidden name="oldfolderpath"/>
<h2><dmf:label name="drilldown_folders"/></h2>
<dmfx:actionmultiselect name="multi"><dmf:argument name="objectId" value="<%= folderId %>"/>
<dmf:datagrid name="foldergrid" paged="true">
  <dmf:datagridrow>
    <td><dmf:link name="folderlink" datafield="object_name" onclick="onClickFolder"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" datafield="r_object_type"/></dmf:link></td>
    <td><dmf:label datafield="owner_name"/></td>
    <% String rowActionList = "folderactions"; %><%@ include file="/webcomponent/navigation/doclist/objectactions.jspf" %>
  </dmf:datagridrow>
  <tr><td colspan="2"><dmf:datapaging name="foldergridpager"/></td></tr>
</dmf:datagrid>
<%-- no documents at the cabinets --%><% if (folderId != null) { %>
<dmf:datagrid name="docgrid" paged="true">
  <tr><th><dmf:datasortlink name="sortname" column="object_name" nlsid="MSG_NAME"/></th><th><dmf:datasortlink name="sorttype" column="r_object_type" nlsid="MSG_TYPE"/></th><th><dmf:datasortlink name="sortformat" column="a_content_type" nlsid="MSG_FORMAT"/></th><th><dmf:datasortlink name="sortsize" column="r_content_size" mode="numeric" nlsid="MSG_SIZE"/></th><th><dmf:datasortlink name="sortowner" column="owner_name" nlsid="MSG_OWNER"/></th><th><dmf:label nlsid="MSG_ACTIONS"/></th></tr>
  <dmf:datagridrow>
    <td><dmf:link name="documentlink" datafield="object_name" onclick="onClickDocument"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" datafield="r_object_type"/></dmf:link></td>
    <td><dmf:label datafield="r_object_type"/></td>
    <td><dmfx:docformatvalueformatter><dmf:label datafield="a_content_type"/></dmfx:docformatvalueformatter></td>
    <td><dmfx:docsizevalueformatter datafield="r_object_type"><dmf:label datafield="r_content_size"/></dmfx:docsizevalueformatter></td>
    <td><dmf:label datafield="owner_name"/></td>
    <% String rowActionList = "objectactions"; %><%@ include file="/webcomponent/navigation/doclist/objectactions.jspf" %>
  </dmf:datagridrow>
  <tr><td colspan="6"><dmf:datapaging name="docgridpager"/></td></tr>
</dmf:datagrid>
<% } %>
</dmfx:actionmultiselect>
</dmf:form>
</body>
</html>
