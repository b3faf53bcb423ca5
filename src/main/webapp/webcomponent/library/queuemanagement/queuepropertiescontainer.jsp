<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- queuepropertiescontainer (com.seldevia.webcomponent.library.queuemanagement.QueuePropertiesContainer): the
     components its configuration contains, each in its panel, with the container's object and category. --%>
<%@ page import="com.seldevia.webcomponent.library.queuemanagement.QueueMgmtPropertyContainer" %>
<%!
  static QueueMgmtPropertyContainer container(PageContext pc)
  {
    return (QueueMgmtPropertyContainer)pc.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
  }
  static String initArg(PageContext pc, String name)
  {
    return container(pc).getInitArgs().get(name);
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
<p class="buttons"><dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/>
<dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
<dmf:panel name="__PANEL_1"><% if (container(pageContext).getComponent1() != null) { %>
<dmfx:componentinclude name="__NAME_1" component='<%= container(pageContext).getComponent1() %>'>
  <dmfx:argument name="objectId" value='<%= initArg(pageContext, "objectId") %>'/>
  <dmfx:argument name="categoryPath" value='<%= initArg(pageContext, "categoryPath") %>'/>
</dmfx:componentinclude><% } %></dmf:panel>
<dmf:panel name="__PANEL_2"><% if (container(pageContext).getComponent2() != null) { %>
<dmfx:componentinclude name="__NAME_2" component='<%= container(pageContext).getComponent2() %>'>
  <dmfx:argument name="objectId" value='<%= initArg(pageContext, "objectId") %>'/>
  <dmfx:argument name="categoryPath" value='<%= initArg(pageContext, "categoryPath") %>'/>
</dmfx:componentinclude><% } %></dmf:panel>
<dmf:panel name="__PANEL_3"><% if (container(pageContext).getComponent3() != null) { %>
<dmfx:componentinclude name="__NAME_3" component='<%= container(pageContext).getComponent3() %>'>
  <dmfx:argument name="objectId" value='<%= initArg(pageContext, "objectId") %>'/>
  <dmfx:argument name="categoryPath" value='<%= initArg(pageContext, "categoryPath") %>'/>
</dmfx:componentinclude><% } %></dmf:panel>
<dmf:panel name="__PANEL_4"><% if (container(pageContext).getComponent4() != null) { %>
<dmfx:componentinclude name="__NAME_4" component='<%= container(pageContext).getComponent4() %>'>
  <dmfx:argument name="objectId" value='<%= initArg(pageContext, "objectId") %>'/>
  <dmfx:argument name="categoryPath" value='<%= initArg(pageContext, "categoryPath") %>'/>
</dmfx:componentinclude><% } %></dmf:panel>
</dmf:form>
</body>
</html>
