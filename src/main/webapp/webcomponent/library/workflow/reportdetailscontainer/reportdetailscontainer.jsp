<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- reportdetailscontainer (com.seldevia.webcomponent.library.workflow.reportdetailscontainer.ReportDetailsContainer). --%>
<%@ page import="com.seldevia.web.form.Form" %>
<%!
  // an argument the component was started with, handed on to the components the page includes
  static String c2InitArg(PageContext pc, String name)
  {
    Form form = (Form)pc.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
    return (form == null || form.getInitArgs() == null) ? null : form.getInitArgs().get(name);
  }
%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:panel name="__CLOSE_BUTTON_PANEL_NAME"><dmf:button name="onClose" nlsid="MSG_CLOSE" onclick="onClose"/></dmf:panel>
<dmf:label name="__TITLE_CONTROL_NAME"/>
<dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/>
<dmf:button name="componentnext" nlsid="MSG_COMPONENTNEXT" onclick="onNextComponent"/>
<dmf:button name="componentprev" nlsid="MSG_COMPONENTPREV" onclick="onPrevComponent"/>
<dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/>
<dmf:panel name="infopanel"></dmf:panel>
<dmf:button name="next" nlsid="MSG_NEXT"/>
<dmfx:docbaseicon name="objecticon"/>
<dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/>
<dmf:button name="prev" nlsid="MSG_PREV"/>
<dmf:tabbar name="tabs"/>
<dmf:link name="onMailTo" nlsid="MSG_MAIL_TO" onclick="onMailTo"><dmfx:argument name="users" contextvalue="supervisor"/></dmf:link>
<dmfx:componentinclude name="__HEADER_CONTROL_NAME" component="reportdetailsheader">
  <dmfx:argument name="objectId" value='<%= c2InitArg(pageContext, "objectId") %>'/>
</dmfx:componentinclude>
<dmfx:containerinclude/>
</dmf:form>
</body>
</html>
