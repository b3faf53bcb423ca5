<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.seldevia.web.common.SessionState, com.seldevia.web.common.SessionSync, com.seldevia.web.form.WebformIncludes, com.seldevia.web.form.control.TreeTag" %><%
   // Content of a tree drawn in a frame (TreeTag.renderIFrame, a tree with width and height): the
   // tree tag put a copy of itself into the session under "control" (tree_<element name>); its body
   // (the nodes) is drawn here with this page's context. treename is the tree control's name.
   TreeTag treeTag = (TreeTag)SessionState.getTransientAttribute(request.getParameter("control"));
%><html>
<head>
<script type="text/javascript">var g_virtualRoot = "<%= request.getContextPath() %>";</script>
<%= WebformIncludes.renderStyleSheetIncludes(pageContext) %>
<%= WebformIncludes.renderScriptIncludes(pageContext) %>
</head>
<body>
<%
   if (treeTag != null)
   {
      treeTag.setPageContext(pageContext);
      SessionSync.lock(session);
      try
      {
         treeTag.renderBody();
      }
      finally
      {
         SessionSync.unlock(session);
      }
   }
%>
</body>
</html>
