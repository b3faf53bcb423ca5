<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- messages (com.seldevia.webcomponent.library.messages.Messages): the messages of the session
     (MessageService, newest first), each with its time, text and detail. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="msgGrid">
<tr><th><dmf:label nlsid="MSG_MESSAGE"/></th><th><dmf:label nlsid="MSG_DATE"/></th><th><dmf:label nlsid="MSG_DETAIL"/></th></tr>
<dmf:datagridrow>
<dmf:datagridrowtd><dmf:label datafield="message"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="date"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="detail"/></dmf:datagridrowtd>
</dmf:datagridrow>
<dmf:nodatarow><td colspan="3"><dmf:label nlsid="MSG_NO_MESSAGES"/></td></dmf:nodatarow>
</dmf:datagrid>
</dmf:form>
</body>
</html>
