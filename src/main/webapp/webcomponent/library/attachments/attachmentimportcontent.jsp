<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component attachmentimportcontent (com.seldevia.webcomponent.library.attachments.AttachmentImportContent), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="file"/></p>
<p><dmf:label name="location"/></p>
<p><dmfx:docbaseicon name="obj_icon"/></p>
<p><dmf:checkbox name="oleScanEnable"/></p>
<p><dmf:panel name="oleScanPanel"></dmf:panel></p>
</dmf:form>
</body>
</html>
