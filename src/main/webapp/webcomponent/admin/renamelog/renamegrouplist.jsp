<%-- Component renamegrouplist (com.seldevia.webcomponent.admin.renamelog.RenameGroupList), page "start": the rename request list page. --%>
<%@ include file="/webcomponent/admin/renamelog/renamejobrequestlist.jsp" %>
