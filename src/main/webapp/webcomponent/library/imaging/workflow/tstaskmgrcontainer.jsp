<%-- Component tstaskmgrcontainer (com.seldevia.webcomponent.library.imaging.workflow.TSTaskMgrContainer), page "start":
     the task manager container's page (TSTaskMgrContainer extends TaskMgrContainer). --%><%@ include file="/webcomponent/library/workflow/taskmgrcontainer/taskmgrcontainer.jsp" %>
