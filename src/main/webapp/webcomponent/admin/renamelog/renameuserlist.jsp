<%-- Component renameuserlist (com.seldevia.webcomponent.admin.renamelog.RenameUserList), page "start": the rename request list page. --%>
<%@ include file="/webcomponent/admin/renamelog/renamejobrequestlist.jsp" %>
