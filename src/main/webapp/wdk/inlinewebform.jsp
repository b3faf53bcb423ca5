<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.seldevia.web.env.InlineWebformTag" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %><%--
  Host page of InlineWebformTag.makeInlineWebformIncludeURL: includes the form page in
  inlinewebformurl inside the inline webform tag, which takes the enclosing page's URI from
  enclosinguri and buffers the included form.
--%><dmf:inlinewebform><jsp:include page="<%= InlineWebformTag.getInlineWebformTargetURL(request) %>" flush="false"/></dmf:inlinewebform>
