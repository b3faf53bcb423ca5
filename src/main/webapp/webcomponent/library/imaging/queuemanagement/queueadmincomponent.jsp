<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.webcomponent.library.imaging.queuemanagement.QueueAdminComponent" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component queueadmincomponent (com.seldevia.webcomponent.library.imaging.queuemanagement.QueueAdminComponent),
     page "start": the administration tab, the administration tree beside the selected administration component. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<%
   QueueAdminComponent admin = (QueueAdminComponent)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   String content = "/component/" + admin.getSelectedComponentId();
   if (admin.getCompObjectId() != null) content = content + "?objectId=" + admin.getCompObjectId();
%>
<table width="100%"><tr>
<td width="25%" valign="top"><iframe name="queueadmintree" src="<%= Form.makeUrl(request, "/component/queueadmintree?" + admin.getTreeUrlArgs()) %>" width="100%" height="600" frameborder="0"></iframe></td>
<td valign="top"><iframe name="queueadmincontent" src="<%= Form.makeUrl(request, content + (content.indexOf('?') < 0 ? "?" : "&") + admin.getComponentUrlArgs()) %>" width="100%" height="600" frameborder="0"></iframe></td>
</tr></table>
<%-- a node chosen in the administration tree (QueueAdminTree: the node's path below the root, e.g. "tsqueuelist",
     "tsadministration.ts_nodemanagement.ts_grouplist" or "tsqueuelist.<category id>...") shows its own component (the
     path's last component id) beside the tree; a category opens in its list at its ids (nodeIds) --%>
<script type="text/javascript">
registerClientEventHandler(null, "onNodeSelected", function(id, type)
{
    var ids = id.split('.'), i = ids.length - 1;
    while (i > 0 && /^[0-9a-f]{16}$/.test(ids[i])) i--;
    var url = getContextPath() + "/component/" + ids[i] + "?" + (i == ids.length - 1 ? "" : "nodeIds=" + encodeURIComponent(ids.slice(i + 1).join('.')) + "&");
    frames["queueadmincontent"].location.href = url + "<%= admin.getComponentUrlArgs() %>";
});
</script>
</dmf:form>
</body>
</html>
