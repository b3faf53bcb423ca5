/*
 * Edits the IRM rights of one accessor. On init it fills a watermark drop-down from the given IRM
 * server. If a permit string is passed, it also checks the matching action boxes and selects that
 * permit's watermark. On commit it reads the controls back into an AccessorValues object and
 * appends a Hashtable for this accessor to the irmpermissions Vector, which is a return value of
 * the top-level container. The action codes 1 to 4 link the print, copy, offline and view-activity
 * checkboxes in both directions, so initControls and getIRMPermits must keep the same mapping.
 * Failures become non-fatal messages and are not thrown.
 */
package com.seldevia.webcomponent.library.irm;

import com.seldevia.fc.client.DfPermit;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.irm.IIRMActionPermit;
import com.seldevia.services.irm.IIRMServiceInternal;
import com.seldevia.services.irm.IRMServerWatermark;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class IRMAccessor extends Component
{

    /**
     * The permit type starts as the application permit string and is copied unchanged into each
     * committed entry.
     */
    public IRMAccessor()
    {
        m_accessorName = null;
        m_permitType = DfPermit.DF_APPLICATION_PERMIT_STR;
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        // The server id must be read before initControls runs, because initControls uses it to
        // load the watermark list.
        m_accessorName = args.get("accessorName");
        m_serverId = args.get("irmserver");
        // The accessor name is shown in a disabled label, so it is displayed here but cannot be
        // edited.
        Label label = (Label)getControl("accessorname", com.seldevia.web.form.control.Label.class);
        label.setLabel(m_accessorName);
        label.setEnabled(false);
        String permit = args.get("permit");
        initControls(permit);
    }

    /**
     * An entry is added only when the form is valid and the top form is a Container. valid is
     * never reassigned, so the method returns true even after an exception has been reported.
     */
    public boolean onCommitChanges()
    {
        boolean valid = true;
        try
        {
            if(getIsValid())
            {
                Form parent = getTopForm();
                if(parent instanceof Container)
                {
                    Container cont = (Container)parent;
                    // Reuses the list that is already stored, so each commit into the same
                    // container adds one more Hashtable. A new Vector is created only when none
                    // exists yet.
                    Vector permits = (Vector)cont.getReturnValue("irmpermissions");
                    if(permits == null)
                        permits = new Vector();
                    // Each entry has four keys: accessorName, permitType, permit (an
                    // AccessorValues) and irmserver. A null accessor name or server id makes
                    // Hashtable.put throw NullPointerException, and the catch below reports that
                    // as MSG_ERROR.
                    Hashtable hash = new Hashtable();
                    hash.put("accessorName", m_accessorName);
                    hash.put("permitType", m_permitType);
                    hash.put("permit", getIRMPermits());
                    hash.put("irmserver", m_serverId);
                    permits.add(hash);
                    // The list is stored back even if it was already present, so that a Vector
                    // created just above reaches the container.
                    cont.setReturnValue("irmpermissions", permits);
                }
            }
        }
        catch(Exception e)
        {
            setReturnError("MSG_ERROR", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", null, e);
        }
        return valid;
    }

    /**
     * Builds an AccessorValues from the current control states. A non-empty watermark selection
     * becomes the watermark name, and each checked box adds its action code. For example, print
     * and offline checked with no watermark gives actions [1, 3] and a null watermark name.
     */
    private AccessorValues getIRMPermits()
    {
        DropDownList watermarkList = (DropDownList)getControl("irm_watermark", com.seldevia.web.form.control.DropDownList.class);
        AccessorValues values = new AccessorValues();
        String wm = watermarkList.getValue();
        // The empty value belongs to the no-watermark option that initControls adds first, so
        // choosing it leaves the watermark name null.
        if(wm != null && !wm.equals(""))
            values.setWatermarkName(wm);
        Checkbox cb = (Checkbox)getControl("irm_print", com.seldevia.web.form.control.Checkbox.class);
        // Codes are added in the fixed order print 1, copy 2, offline 3, view activity 4, and
        // getActions returns them in that same order.
        if(cb.getValue())
            values.addAction(1);
        cb = (Checkbox)getControl("irm_copy", com.seldevia.web.form.control.Checkbox.class);
        if(cb.getValue())
            values.addAction(2);
        cb = (Checkbox)getControl("irm_offline", com.seldevia.web.form.control.Checkbox.class);
        if(cb.getValue())
            values.addAction(3);
        cb = (Checkbox)getControl("irm_view_activity", com.seldevia.web.form.control.Checkbox.class);
        if(cb.getValue())
            values.addAction(4);
        return values;
    }

    /**
     * Fills the watermark list, then applies a non-empty permit string after the IRM service
     * decodes it. Any exception is reported as MSG_ERROR, and the controls stay as far as they had
     * been filled.
     */
    private void initControls(String permit)
    {
        try
        {
            DropDownList watermarkList = (DropDownList)getControl("irm_watermark", com.seldevia.web.form.control.DropDownList.class);
            // One service instance serves both the watermark lookup and the permit decoding below.
            IIRMServiceInternal irmService = (IIRMServiceInternal)getDfSession().getClient().newService("com.seldevia.services.irm.IIRMService", getDfSession().getSessionManager());
            // The no-watermark option, with an empty value, is added before any server watermarks,
            // so it is always the first entry in the list.
            Option opt = new Option();
            opt.setValue("");
            opt.setLabel(getString("MSG_IRM_NO_WATERMARK"));
            watermarkList.addOption(opt);
            Collection wmall = irmService.getIRMWatermarks(getDfSession(), new DfId(m_serverId));
            // addOption runs in the loop's update clause, after the body has replaced opt with a
            // new Option. Each watermark is therefore added once, and the no-watermark option is
            // not added again. Each option uses the watermark name as both its value and its
            // label.
            for(Iterator it = wmall.iterator(); it.hasNext(); watermarkList.addOption(opt))
            {
                IRMServerWatermark wm = (IRMServerWatermark)it.next();
                opt = new Option();
                opt.setValue(wm.getName());
                opt.setLabel(wm.getName());
            }

            // With no permit string, the checkboxes and the watermark selection keep their initial
            // states.
            if(permit != null && permit.length() > 0)
            {
                IIRMActionPermit irmPermit = irmService.getIRMPermitFromString(permit);
                int actions[] = irmPermit.getActions();
                // Codes other than 1 to 4 are ignored, and a repeated code just sets the same box
                // again. If getActions returns null, the permit's watermark is not applied either,
                // because that step sits inside this branch.
                if(actions != null)
                {
                    for(int i = 0; i < actions.length; i++)
                    {
                        if(actions[i] == 1)
                        {
                            Checkbox cb = (Checkbox)getControl("irm_print", com.seldevia.web.form.control.Checkbox.class);
                            cb.setValue(true);
                        }
                        if(actions[i] == 2)
                        {
                            Checkbox cb = (Checkbox)getControl("irm_copy", com.seldevia.web.form.control.Checkbox.class);
                            cb.setValue(true);
                        }
                        if(actions[i] == 3)
                        {
                            Checkbox cb = (Checkbox)getControl("irm_offline", com.seldevia.web.form.control.Checkbox.class);
                            cb.setValue(true);
                        }
                        if(actions[i] == 4)
                        {
                            Checkbox cb = (Checkbox)getControl("irm_view_activity", com.seldevia.web.form.control.Checkbox.class);
                            cb.setValue(true);
                        }
                    }

                    // A permit without a watermark selects the empty-value option, which matches
                    // how getIRMPermits reads an empty selection as no watermark.
                    String wm = irmPermit.getWatermark();
                    if(wm != null)
                        watermarkList.setValue(wm);
                    else
                        watermarkList.setValue("");
                }
            }
        }
        catch(Exception e)
        {
            setReturnError("MSG_ERROR", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", null, e);
        }
    }

    public static final String ACCESSOR_NAME = "accessorname";
    public static final String IRM_COPY_ROW = "irm_copy_Row";
    public static final String IRM_COPY = "irm_copy";
    public static final String IRM_PRINT_ROW = "irm_print_Row";
    public static final String IRM_PRINT = "irm_print";
    public static final String IRM_OFFLINE_ROW = "irm_offline_Row";
    public static final String IRM_OFFLINE = "irm_offline";
    public static final String IRM_VIEW_ACTIVITY_ROW = "irm_view_activity_Row";
    public static final String IRM_VIEW_ACTIVITY = "irm_view_activity";
    public static final String IRM_WATERMARK_ROW = "irm_watermark_Row";
    public static final String IRM_WATERMARK = "irm_watermark";
    private String m_accessorName;
    private String m_permitType;
    private String m_serverId;
    private static final String m_strServicename = "com.seldevia.services.irm.IIRMService";
    private static final String EMPTY_WATERMARK_VALUE = "";

    /**
     * Holds one accessor's watermark name (null when none) and an ordered list of action codes. An
     * instance is the value stored under the permit key of each committed entry.
     */
    public static class AccessorValues
    {

        public String getWatermarkName()
        {
            return m_watermarkName;
        }

        public void setWatermarkName(String watermarkName)
        {
            m_watermarkName = watermarkName;
        }

        /**
         * Copies the boxed codes into a new int array in insertion order, so changing the returned
         * array does not change this object. An empty list gives a zero-length array.
         */
        public int[] getActions()
        {
            int actions[] = new int[m_actions.size()];
            for(int i = 0; i < m_actions.size(); i++)
                actions[i] = ((Integer)m_actions.get(i)).intValue();

            return actions;
        }

        public void addAction(int action)
        {
            m_actions.add(new Integer(action));
        }

        private String m_watermarkName;
        private ArrayList m_actions;

        /**
         * The constructor is package-private, so instances are created by code in this package,
         * such as getIRMPermits.
         */
        AccessorValues()
        {
            m_watermarkName = null;
            m_actions = new ArrayList();
        }
    }

}
