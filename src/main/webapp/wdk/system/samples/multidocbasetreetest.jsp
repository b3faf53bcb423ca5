<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component multidocbasetreetest (com.seldevia.web.samples.MultiDocbaseTreeTest), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:multidocbasetree name="multiTree1"/></p>
<p><dmfx:multidocbasetree name="multiTree2"/></p>
<p><dmfx:multidocbasetree name="multiTree3"/></p>
<p><dmfx:multidocbasetree name="multiTree4"/></p>
<p><dmfx:multidocbasetree name="multiTree5"/></p>
<p><dmfx:multidocbasetree name="multiTree6"/></p>
<p><dmf:button name="btn_onClickMultiDocbaseTreeNode" nlsid="MSG_CLICK_MULTI_DOCBASE_TREE_NODE" onclick="onClickMultiDocbaseTreeNode"/></p>
</dmf:form>
</body>
</html>
