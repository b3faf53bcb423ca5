<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component configbrowser (com.seldevia.webcomponent.library.imaging.configuration.treeview.ConfigurationBrowser), page "start":
     the configuration tree; a node chosen in it (onNodeSelected: component id, application) shows its component in
     the configuration frame beside it (the handler is this window's own, so the event of another tree of the page,
     e.g. the Folders tab's, does not reach it). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:tree name="docbrowser" onclick="onclickTree" onexpand="onexpandTree"/></p>
<script type="text/javascript">
registerClientEventHandler(null, "onNodeSelected", function(id, type)
{
    parent.frames["configcontent"].location.href = getContextPath() + "/component/" + id + "?type=" + encodeURIComponent(type);
});
</script>
</dmf:form>
</body>
</html>
