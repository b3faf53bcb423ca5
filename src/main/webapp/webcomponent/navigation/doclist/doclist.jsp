<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.webcomponent.navigation.AbstractNavigation, com.seldevia.webcomponent.navigation.homecabinet.HomeCabinetList" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component doclist (com.seldevia.webcomponent.navigation.doclist.DocList), page "start": the
     folder's (or the cabinets') objects; the name opens the object (onClickObject), each row offers
     the actions on its object (objectactions.jspf); its check box selects it for the menu bar's
     items. The page of the lists that extend DocList (home cabinet, categories). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<%-- the home cabinet list's title marks up the user or folder name --%>
<h1><dmf:label name="doclist_title" encodelabel='<%= String.valueOf(!(pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE) instanceof HomeCabinetList)) %>'/></h1>
<p><dmf:breadcrumb name="doclist_breadcrumb" onclick="onClickFolderPath"/></p>
<%@ include file="/webcomponent/navigation/doclist/listactions.jspf" %>
<dmf:panel name="banner_background"><dmfx:roombanner name="banner"/><dmfx:richtextdisplay name="folder_description"/></dmf:panel>
<p><dmf:dropdownlist name="nav_filter" onselect="onSelectTypeFilter"/></p>
<dmf:hidden name="oldfolderpath"/>
<dmfx:actionmultiselect name="multi"><dmf:argument name="objectId" value="<%= folderId %>"/>
<dmf:datagrid name="doclist_grid" paged="true">
  <tr><th><dmf:datasortlink name="sortname" column="object_name" nlsid="MSG_NAME"/></th><th><dmf:datasortlink name="sorttype" column="r_object_type" nlsid="MSG_TYPE"/></th><th><dmf:datasortlink name="sortformat" column="a_content_type" nlsid="MSG_FORMAT"/></th><th><dmf:datasortlink name="sortsize" column="r_content_size" mode="numeric" nlsid="MSG_SIZE"/></th><th><dmf:datasortlink name="sortmodified" column="r_modify_date" nlsid="MSG_MODIFIED"/></th><th><dmf:datasortlink name="sortowner" column="owner_name" nlsid="MSG_OWNER"/></th><th><dmf:label nlsid="MSG_ACTIONS"/></th></tr>
  <dmf:datagridrow>
    <td><dmf:link name="objectlink" datafield="object_name" onclick="onClickObject"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" datafield="r_object_type"/><dmf:argument name="isFolder" datafield="isfolder"/></dmf:link></td>
    <td><dmf:label datafield="r_object_type"/></td>
    <td><dmfx:docformatvalueformatter><dmf:label datafield="a_content_type"/></dmfx:docformatvalueformatter></td>
    <td><dmfx:docsizevalueformatter datafield="r_object_type"><dmf:label datafield="r_content_size"/></dmfx:docsizevalueformatter></td>
    <td><dmf:datevalueformatter type="short"><dmf:label datafield="r_modify_date"/></dmf:datevalueformatter></td>
    <td><dmf:label datafield="owner_name"/></td>
    <% String rowActionList = "objectactions"; %><%@ include file="/webcomponent/navigation/doclist/objectactions.jspf" %>
  </dmf:datagridrow>
  <dmf:nodatarow><td colspan="7"><dmf:label nlsid="MSG_NO_OBJECTS"/></td></dmf:nodatarow>
  <tr><td colspan="7"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
</dmfx:actionmultiselect>
</dmf:form>
</body>
</html>
