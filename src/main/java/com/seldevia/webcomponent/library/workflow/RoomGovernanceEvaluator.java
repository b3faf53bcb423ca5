/*
 * Decides whether a launched component should run in a room context. It does this by checking that
 * every component in a workflow's packages and attachments is governed by one single room.
 * evaluate answers "true" only for the "governed" criterion. When it does, it adds the room id and
 * a "nobuiltingroups" flag to the launch arguments. isRoomWorkflow resets and then fills m_roomId
 * as it checks, and getRoomId reads that value afterwards. So an instance holds the result of its
 * most recent check.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.rooms.Governance;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public class RoomGovernanceEvaluator implements ILaunchComponentEvaluator {

    /**
     * The room id shared by all components seen so far in the current isRoomWorkflow call; it
     * stays null until the first governed row is checked.
     */
    private String m_roomId;

    public String getRoomId() {
        return m_roomId;
    }
    public static String CRITERION = "governed";

    public String evaluate(String criterion,
                           String value,
                           IConfigElement config,
                           ArgumentList arguments,
                           Context context,
                           Component component) {
        String wfId = arguments.get("objectId");
        // Any other criterion, or a workflow not governed by one room, gives "false" and leaves
        // arguments untouched.
        if (criterion != null && criterion.equals(CRITERION)) {
            if (isRoomWorkflow(wfId)) {
                // pass the room context to the launched component
                arguments.add("nobuiltingroups","true");
                // getRoomId is valid here because isRoomWorkflow has just set it.
                arguments.add("roomId",getRoomId());
                return "true";
            }
        }
        return "false";
    }

    public boolean isRoomWorkflow(String wfId) {
        // The reset keeps a room id from an earlier workflow out of this check. Packages are
        // checked before attachments and share m_roomId, so both must name the same room. For
        // example, packages in room A and attachments in room B give false.
        m_roomId = null;
        // The null test makes a workflow with no package or attachment rows count as ungoverned,
        // because doCheck returns true for an empty result.
        return checkPackage(wfId) && checkAttachments(wfId) &&
               (m_roomId != null);
    }

    private boolean checkAttachments(String wfId) {
        return checkObjects("dmi_wf_attachment",wfId);
    }
    
    private boolean checkPackage(String wfId) {
        return checkObjects("dmi_package",wfId);
    }

    private boolean checkObjects(String tablename, String wfid) {
        CollaborationService.getInstance();
        IDfSession session = null;
        IDfSessionManager mgr =
            SessionManagerHttpBinding.getSessionManager();
        try {
            // The session is borrowed from the HTTP-bound manager for the current docbase and
            // released in finally, whatever doCheck returns or throws.
            session =
                    mgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            return doCheck(session,tablename,wfid);   
        } catch (DfException ex) {
            // The DfException is wrapped so that the boolean checks above need no checked
            // exceptions.
            throw new WrapperRuntimeException(ex);
        } finally {
            if (session != null) mgr.release(session);
        }
    }

    private boolean doCheck(IDfSession session, 
                            String tablename, 
                            String wfid) throws DfException
    {
        
        IDfCollection col = null;
        try {
            String dql = getDql(tablename, wfid);
            IDfQuery query = new DfQuery();
            query.setDQL(dql.toString());
            col = query.execute(session,0);
            // Stops at the first component whose room is missing or differs from m_roomId;
            // otherwise every row must pass for the result to be true.
            while(col.next()) {
                IDfTypedObject obj = col.getTypedObject();
                // The room id is derived from the row by Governance, reading the governance column
                // that getDql selects.
                IDfId roomId = Governance.getRoomId(obj);
                if (!checkRoomId(roomId)) return false;
                
            }
            return true;
        } finally {
            // The collection is closed even on an early false return or an exception.
            if (col != null) col.close();
            
        }
    }
       
    private boolean checkRoomId(IDfId roomId) {
        //not governed to room
        if (roomId== null || !roomId.isObjectId()) return false;
        // The first governed component fixes the room, and each later component must match it
        // exactly.
        if (m_roomId == null ) {
            m_roomId = roomId.getId();
        } else
        if (!m_roomId.equals(roomId.getId())) return false;
        return true;
    }

    private String getDql(String tablename, String wfid) {
        String dql1 = "a_extended_properties";
        CollaborationService srv = CollaborationService.getInstance();
        // The column that carries the governing room depends on whether the service reports D6
        // rooms.
        if (srv.isD6RoomsAvailable()) {
            dql1 = "dmc_room_aspect.a_gov_room_id";
        }
        StringBuilder dql = new StringBuilder(110);
        // Example: dmi_package with id abc gives "select r_object_id, a_extended_properties from
        // dm_sysobject where r_object_id in (select r_component_id from dmi_package where
        // r_workflow_id='abc')".
        dql.append("select r_object_id, ").append(dql1);
        dql.append(" from dm_sysobject where r_object_id in ");
        dql.append("(select r_component_id from ");
        dql.append(tablename);
        dql.append(" where r_workflow_id='");
        // escape quotes in the id for the DQL literal
        dql.append(wfid == null ? null : wfid.replace("'", "''"));
        dql.append("')");
        return dql.toString();
    }
}
