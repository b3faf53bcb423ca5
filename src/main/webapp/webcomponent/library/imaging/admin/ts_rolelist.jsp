<%-- Component ts_rolelist (com.seldevia.webcomponent.library.imaging.admin.RoleList), page "start": the group list page. --%>
<%@ include file="/webcomponent/admin/group/grouplist.jsp" %>
