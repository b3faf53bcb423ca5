<%-- Component ts_grouplist (com.seldevia.webcomponent.library.imaging.admin.GroupList), page "start": the group list page. --%>
<%@ include file="/webcomponent/admin/group/grouplist.jsp" %>
