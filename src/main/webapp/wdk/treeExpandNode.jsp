<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %><%--
  Inline expansion of a tree node (TreeTag: TreeConfig's expand URL, posted with the form's fields,
  EXPAND_TREE_ELEMENT_NAME = the tree's element name and __dmfJumpType=page): the page jump brings
  the posted state (the focus node) into the form, and the tree tag, found by its element name in
  the form and its included forms, draws only that node and its children (TreeTag.isInlineExpand).
--%><dmf:webform/><dmf:tree controlByElement='<%= request.getParameter("EXPAND_TREE_ELEMENT_NAME") %>'/>
