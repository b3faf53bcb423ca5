<%-- Component roleattributes (com.seldevia.webcomponent.admin.role.RoleAttributes), page "start": the group attributes page. --%>
<%@ include file="/webcomponent/admin/group/groupattributes.jsp" %>
