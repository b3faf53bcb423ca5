/*
 * Keeps one session's trail of form snapshots, ordered oldest to newest with the last one current,
 * plus queued client events and pre-submit events per top form. Going back to an earlier request
 * pops the newer snapshots, firing exit on the forms left behind and then init or recover on the
 * target form. Serialization writes the full state only when the history is modified or failover
 * tracing is on; otherwise just the flag and unique id go out, and readResolve maps the copy back
 * to the live instance in this VM. Static weak maps register histories and cache forms looked up
 * by request id.
 */
package com.seldevia.web.form;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.servlet.jsp.PageContext;

/**
 * Form history object. This object is stored in the HttpSession.
 */

final class FormHistory implements IParams, Externalizable {
	
    /**
     * Registry of histories, keyed by history (equal by unique id) with a weak reference to it as
     * value; filled by readResolve and scanned by getFormInGlobalCache.
     */
    private static Map g_formHistoriesMap = Collections.synchronizedMap(new WeakHashMap(1000, 1.0f));
    /**
     * Cache from request id string to a weak reference to the form found for it, filled by
     * getFormInGlobalCache.
     */
    private static Map g_formsMap = Collections.synchronizedMap(new WeakHashMap(1000, 1.0f));

	/**
	 * Oldest snapshot first; the last one is the current snapshot.
	 */
	private Snapshots                m_snapshots            = new Snapshots();

	/** Client events. */
    private List                     m_lisClientEvents;  
    
    /** Pre-submit client events keyed by top form name. */	
    private Map                      m_preSubmitClientEventsByForm;
	
	/**
	 * Decides whether writeExternal sends the full state; cleared after a full write and after
	 * readResolve.
	 */
	boolean							m_isModified;
	
	/**
	 * Identity used by equals and hashCode; it is serialized, so a deserialized copy equals the
	 * live instance it came from.
	 */
	private int							m_uniqueId;
	
	/**
	 * Shared by every history in the VM and advanced only inside the synchronized getUniqueId.
	 */
	private static int                     g_uniqueIDCounter = 0;
	

	 /**
	  * Needed by Externalizable; readExternal fills the fields afterwards, and the snapshot list
	  * starts empty.
	  */
	 public FormHistory () { 
	 	
	 }
	  
    /**
     * Snapshot add
     * 
     * @param id
     *            form request id
     */
    public FormHistory(FormRequestId id) {
        if (Trace.FORMHISTORY)
            Trace.println("\tConstruct form history for request: " + id);
        // A new trail starts with one snapshot for the given request.
        FormHistorySnapshot snapshot = new FormHistorySnapshot(id);
        m_snapshots.add(snapshot);
        m_uniqueId = getUniqueId(); 
    }


    public boolean equals(Object obj)
    {
    	// Two histories are equal when their unique ids match; any other object falls back to the
    	// inherited equality.
    	if (obj instanceof FormHistory)
			return ((FormHistory) obj).m_uniqueId == m_uniqueId;
    	else
    		return super.equals(obj);	
    }

    /**
     * Matches equals, so histories with the same id share one key in the registry.
     */
    public int hashCode() {
    	return m_uniqueId;
    }
    
	public void readExternal(ObjectInput in)
	throws IOException, ClassNotFoundException {
		// Reads must mirror writeExternal: flag, id, then the three objects only under the same
		// condition, so the Trace flags must agree on both sides.
		m_isModified = in.readBoolean();	
		m_uniqueId = in.readInt();
		if (Trace.FAILOVER || Trace.FAILOVER_DIAGNOSTICS || m_isModified) {
			m_snapshots = (Snapshots) in.readObject();
			m_lisClientEvents = (List) in.readObject();
			m_preSubmitClientEventsByForm = (Map) in.readObject();
		}
	}

	public Object readResolve() 
	{
		Object resolved = this;
		if(Trace.FAILOVER || Trace.FAILOVER_DIAGNOSTICS || m_isModified) {
			// A full copy registers itself, replacing any entry for the same id.
			g_formHistoriesMap.put(this, new WeakReference(this));
		}
		else {
			// unmodified history: reuse the instance already known in this VM
			WeakReference ref = (WeakReference)g_formHistoriesMap.get(this);
			// If the registry has no entry for this id, the bare copy itself is returned.
			if (ref != null)
				resolved = ref.get();
		}
		// Reset so the next write sends only the id unless the history is modified again.
		m_isModified = false;
		return resolved;
	}

			
	public void writeExternal(ObjectOutput out) throws IOException {
		// The flag written is the value before any reset below.
		out.writeBoolean(m_isModified);
		out.writeInt(m_uniqueId);
		if (Trace.FAILOVER || Trace.FAILOVER_DIAGNOSTICS || m_isModified) {
			out.writeObject(m_snapshots);
			out.writeObject(m_lisClientEvents);
			out.writeObject(m_preSubmitClientEventsByForm);
			// Cleared only after a full write.
			m_isModified = false;
		}   
	}
	
	
	public void setModified(boolean b) {
		m_isModified = b;
	}
	

    /**
     * Get current snapshot.
     * 
     * @return current snapshot
     */
    public FormHistorySnapshot getCurrentSnapshot() {
       return m_snapshots.getLast();
    }

    /**
     * Set snapshot and bind it's form.
     * 
     * @param request
     *            form request
     * @param response
     *            form response
     * @param id
     *            form request id
     */
    void setCurrentSnapshot(FormRequest request, FormResponse response, FormRequestId id) throws SnapshotNotFound {
        if (Trace.FORMHISTORY)
            Trace.println("\tSet snapshot for request: " + id);
        FormHistorySnapshot snapshotToSet;
        PageContext pageContext = request.getPageContext();

        // A request number of -1 selects the newest snapshot instead of a lookup by id.
        if (id.getRequestNumber() == -1)
            snapshotToSet = m_snapshots.getLast();
        else
            snapshotToSet = m_snapshots.get(id);
        if (snapshotToSet == null)
            throw new SnapshotNotFound("Snapshot not found for request " + id);
        // Newer snapshots are popped until the target is last; pageJumped starts true so the first
        // "jump" snapshot's form is exited. Example: trail [A, B nested, C jump], target A: C is
        // exited (formJumped true, pageJumped false), then B is exited (formJumped false,
        // pageJumped true), so A gets recover rather than init.
        boolean formJumped = false;
        boolean pageJumped = true;
        FormHistorySnapshot lastSnapshot = m_snapshots.getLast();
        while (!lastSnapshot.equals(snapshotToSet)) {
            if ((lastSnapshot.getJumpType().equals("jump") && pageJumped) || lastSnapshot.getJumpType().equals("nested")) {
                Form form = lastSnapshot.getForm();
                // Snapshots whose form is the target form are popped without an exit event.
                if (!form.equals(snapshotToSet.getForm())) {
                    if (Trace.FORMHISTORY)
                        Trace.println("\t\tExit from form: " + lastSnapshot.getForm().getElementName());
                    form.bind(request, response);
                    FormProcessor.fireOnExitEvent(form);
                    formJumped = lastSnapshot.getJumpType().equals("jump");
                    pageJumped = lastSnapshot.getJumpType().equals("nested");
                }
            }
            if (Trace.FORMHISTORY)
                Trace.println("\t\tRemove snapshot for form: " + lastSnapshot.getForm().getElementName());
            m_snapshots.removeLast();
            // The session attribute stored under the popped snapshot's request id goes with it.
            pageContext.removeAttribute(lastSnapshot.getRequestId().toString(), PageContext.SESSION_SCOPE);
            lastSnapshot = m_snapshots.getLast();
        }
        Form form = snapshotToSet.getForm();
        if (form != null) {
            form.bind(request, response);
            pageContext.setAttribute("__dmfForm", form, PageContext.REQUEST_SCOPE);
            // Init fires only if the last exit was from a "jump" snapshot; otherwise recover fires
            // when the form flags it.
            if (formJumped) {
                if (Trace.FORMHISTORY)
                    Trace.println("\t\tFire init for form: " + form.getElementName());
                FormProcessor.fireOnInitEvent(form, form.getInitArgs());
            }
            else if (form.getRecoveryNeeded()) {
                FormProcessor.fireOnRecoverEvent(form);
            }
        }
    }

    /**
     * Create snapshot in history trail.
     * 
     * @param request
     *            form request
     */
    void createSuccessorSnapshot(FormRequest request) {
        int maxHistoryTrail = FormProcessor.getRequestHistorySize();
        // A size of 0 and modal popup mode both skip truncation; trimming to one under the limit
        // leaves room for the successor. Example: limit 5 with 7 snapshots removes the 3 oldest,
        // and the successor makes 5.
        if (maxHistoryTrail != 0 && !request.isInModalPopupMode()) {
            if (Trace.FORMHISTORY && m_snapshots.size() > maxHistoryTrail  - 1)
                Trace.println("\tTruncate history trail to: " + maxHistoryTrail );
            while (m_snapshots.size() > maxHistoryTrail  - 1) {
                FormHistorySnapshot snapshotToDelete = m_snapshots.removeFirst();
                request.getPageContext().removeAttribute(snapshotToDelete.getRequestId().toString(),
                    PageContext.SESSION_SCOPE);

                if (Trace.FORMHISTORY)
                    Trace.println("\t\tRemove snapshot for form: " + snapshotToDelete.getForm().getElementName());
            }
        }
        // The successor is built from the current last snapshot.
        FormHistorySnapshot snapshotSucc = m_snapshots.getLast().createSuccessor(request);
        m_snapshots.add(snapshotSucc);
    }

    /**
     * Recover released history.
     * 
     * @param request
     *            form request
     * @param response
     *            form response
     */
    void recoverHistory(FormRequest request, FormResponse response) {
        if (Trace.FORMHISTORY)
            Trace.println("\tRecover released history");
        // The non-fatal message is queued before the current snapshot is rebound.
        ErrorMessageService.getService().setNonFatalError(
            new NlsResourceBundle("com.seldevia.web.form.FormProcessorNlsProp"),
            "MSG_HISTORY_RELEASED_MESSAGE", null, null, null);
        try {
            // The current id is the last snapshot, so nothing is popped; the form is rebound and a
            // successor appended.
            FormRequestId currRequestId = m_snapshots.getLast().getRequestId();
            setCurrentSnapshot(request, response, currRequestId);
            createSuccessorSnapshot(request);
        } catch (SnapshotNotFound e) {
            throw new WrapperRuntimeException("FormHistory: failed to recover");
        }
    }

    /**
     * Remove all the snapshots in history trail and call onExit().
     */
    void removeAllSnapshots(PageContext pageContext, FormRequest request, FormResponse response) {
        if (Trace.FORMHISTORY) {
            Trace.println("\tremoving all snapshots for " + getCurrentRequestId().getClientId());
        }
        // A form that appears in several snapshots is exited only once.
        List exitedForms = new ArrayList();
        while (m_snapshots.size() > 0) {
            Form form = m_snapshots.getLast().getForm();
            if (form != null && !exitedForms.contains(form)) {
                exitedForms.add(form);
                // With a request and response the form is bound before exit; otherwise the other
                // exit overload is used and its IllegalStateException ignored so the remaining
                // forms are still exited.
                if (request != null && response != null) {
                    form.bind(request, response);
                    FormProcessor.fireOnExitEvent(form);
                }
                else {
                    try {
                        FormProcessor.fireOnExitEvent(form, false);
                    } catch (IllegalStateException e) {
                    }
                }
                if (Trace.FORMHISTORY)
                    Trace.println("\t\tremove snapshot for form: " + form.getElementName());
            }
            m_snapshots.removeLast();
        }
    }

    /**
     * Removes the nest history of the form of the current snapshot (the form returned to); a
     * top-level form has returned to no form and has no nest history.
     */
    void removeNestHistory(PageContext pageContext) {
        Form form = m_snapshots.getLast().getForm();
        if (form != null)
            removeNestHistory(pageContext, form);
    }

    /**
     * Remove nested history for specified form.
     * 
     * @param pageContext
     *            page context
     * @param form
     *            form
     */
    void removeNestHistory(PageContext pageContext, Form form) {
        if (Trace.FORMHISTORY)
            Trace.println("\tRemove nest history");
        // The current snapshot is set aside, earlier snapshots at the form's nest depth are
        // removed up to the first at another depth, and it is put back as "jump". Example: depths
        // [0, 1, 1, current] with form depth 1 leaves [0, current].
        FormHistorySnapshot lastSnapshot = m_snapshots.removeLast();
        int nestDepth = NestOperation.getNestDepth(form);
        while (m_snapshots.size() > 0) {
            FormHistorySnapshot checkedSnapshot = m_snapshots.getLast();
            if (nestDepth != NestOperation.getNestDepth(checkedSnapshot.getForm()))
                break;
            if (Trace.FORMHISTORY)
                Trace.println("\t\tremove snapshot for form: " + checkedSnapshot.getForm().getElementName());
            pageContext.removeAttribute(checkedSnapshot.getRequestId().toString(), PageContext.SESSION_SCOPE);
            m_snapshots.removeLast();
        }
        lastSnapshot.setJumpType("jump");
        m_snapshots.add(lastSnapshot);
    }

    /**
     * Get client events, creating the list if requested.
     * 
     * @return LinkedList the linked list of client events
     */
    public List getClientEvents(boolean bCreate) {

        // Created only when asked; with bCreate false this is null until events are queued.
        if (m_lisClientEvents == null && bCreate) {
            m_lisClientEvents = new LinkedList();
        }
        return m_lisClientEvents;
    }

	/**
	 * Get client events collection for the form.
	 */
	public List getPreSubmitClientEvents(Form form, boolean bCreate) 
    {
		if ( form == null )
		{
			throw new IllegalArgumentException("Form argument cannot be null");
		}
		// Lists are keyed by the top form's element name, so nested forms share their top form's
		// list.
		String formTopName = form.getTopForm().getElementName();
        if (bCreate) {
            if (m_preSubmitClientEventsByForm == null) {
                int inithsize = 25;
                m_preSubmitClientEventsByForm = new HashMap(inithsize, 1.0f);
            }
            if (!m_preSubmitClientEventsByForm.containsKey(formTopName)) {
                m_preSubmitClientEventsByForm.put(formTopName, new LinkedList());
            }
        }
		// With bCreate false, null comes back when no map or no list exists for that name.
		return (m_preSubmitClientEventsByForm != null) 
		             ? (List) m_preSubmitClientEventsByForm.get(formTopName)
		             : null;
	}

	
    /**
     * @return current form request id
     */
    FormRequestId getCurrentRequestId() {
        FormHistorySnapshot snapshot = getCurrentSnapshot();
        return snapshot != null ? snapshot.getRequestId() : null;
    }
    
    /**
     * Exceptions
     */
    public class SnapshotNotFound extends Exception {
        public SnapshotNotFound() {
            super();
        }

        public SnapshotNotFound(String strMsg) {
            super(strMsg);
        }
    }
    
    private static synchronized int getUniqueId() {
    	// Post-increment returns the old value, so the first id is 0.
    	return g_uniqueIDCounter++;
    }

    
    
    static Form getFormInGlobalCache(String requid) {
    Form retForm = null;
	
        WeakReference wk = (WeakReference)g_formsMap.get(requid);
        // A cleared or missing reference falls through to a scan of every registered history's
        // snapshots, stopping at the first match, which is then cached.
        if (wk != null) { // form still present in cache
        	retForm = (Form)wk.get();
        }
        
        if (retForm == null) {
	        // find into the snapshots
	    	Iterator it = g_formHistoriesMap.values().iterator();
            while (it.hasNext() && retForm == null) {
	             	retForm = ((FormHistory)((WeakReference)it.next()).get()).m_snapshots.findFormByUniqueId(requid);
            }
	        
	        if (retForm != null) {
	        	g_formsMap.put(requid, new WeakReference(retForm));
	        }
        }
        return retForm;
    }
}
