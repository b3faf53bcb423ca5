<%-- Component rolelist (com.seldevia.webcomponent.admin.role.RoleList), page "start": the group list page. --%>
<%@ include file="/webcomponent/admin/group/grouplist.jsp" %>
