<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%@ page import="com.seldevia.webcomponent.library.presets.items.PresetItems, java.util.Iterator" %>
<%-- presetitems (com.seldevia.webcomponent.library.presets.items.PresetItems). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:label name="editorDescription"/>
<dmf:listbox name="editorList" onselect="onSelectEditor"/>
<%-- the item editors named in preset_item_editors, each included under its component id (shown one at a time) --%>
<%
   PresetItems presetItems = (PresetItems)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   for (Iterator it = presetItems.getComponentIncludeMap().keySet().iterator(); it.hasNext(); )
   {
      String editorName = (String)it.next();
%>
<dmfx:componentinclude name="<%= editorName %>" component="<%= editorName %>"/>
<% } %>
<dmf:label name="nonApplicableItemLabel"/>
<dmf:panel name="nonApplicableItemPanel"></dmf:panel>
<dmf:label name="presetLabel"/>
<dmf:button name="selectPreset" nlsid="MSG_SELECT_PRESET" onclick="onSelectPreset"/>
<dmf:listbox name="summaryList"/>
<dmf:datagrid name="summaryListDataGrid">
<dmf:datagridrow>
<dmf:datagridrowtd><dmf:label datafield="summarytitle"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="summarylist"/></dmf:datagridrowtd>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:link name="summary_link_control" nlsid="MSG_SUMMARY_LINK_CONTROL" onclick="onShowOrHideSummary"/>
<dmf:link name="summary_link_image" nlsid="MSG_SUMMARY_LINK_IMAGE" onclick="onShowOrHideSummary"/>
<dmf:panel name="summary_panel"></dmf:panel>
</dmf:form>
</body>
</html>
