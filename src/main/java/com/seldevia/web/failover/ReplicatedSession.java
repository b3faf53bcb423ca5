package com.seldevia.web.failover;

import com.seldevia.web.common.Trace;
import com.seldevia.web.form.FormProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * This is <code>HttpSession</code> implementation that will be used in auto
 * failover mode.
 * <p/>
 * When a session attribute is set, we wrap the value inside a
 * <code>AttributeWrapper</code> and add it as an attribute to
 * the original session. If a wrapper already exists for that attribute,
 * the new value is stored in the existing wrapper instead.  Reading an
 * attribute returns the value held by its wrapper.
 * <p/>
 * When a transaction ends, the wrappers that are prepared for commit are
 * written back to the original session.
 */
public class ReplicatedSession implements HttpSession, Serializable {
    /**
     * Key under which this wrapper registers itself in the container session, so code holding only
     * the container session can find it.
     */
    static final String REPLICATED_SESSION_ATTR = ReplicatedSession.class.getName();
    /**
     * Boolean flag in the container session, true only while endTransaction is writing the
     * wrappers back.
     */
    static final String IN_COMMIT_PROCESS = ReplicatedSession.class.getName() + "IN_COMMIT_PROCESS";

    //This is the underlying container session
    private transient HttpSession m_originalSession;

    /**
     * A removed attribute is marked with this string rather than taken out of the container
     * session. The name then still appears in getAttributeNames and reads back as null. The check
     * uses equals, so any string with the same content also counts as removed.
     */
    private static final String NULL_SENTINEL = ReplicatedSession.class.getName() + ".NULL_SENTINEL";

    /**
     * Registering here means every wrapper is stored in the session it wraps.
     */
    public ReplicatedSession(HttpSession origSession) {
        m_originalSession = origSession;
        m_originalSession.setAttribute(REPLICATED_SESSION_ATTR, this);
    }

    public long getCreationTime() {
        return m_originalSession.getCreationTime();
    }

    public String getId() {
        return m_originalSession.getId();
    }

    public long getLastAccessedTime() {
        return m_originalSession.getLastAccessedTime();
    }

    public ServletContext getServletContext() {
        return m_originalSession.getServletContext();
    }

    public void setMaxInactiveInterval(int interval) {
        m_originalSession.setMaxInactiveInterval(interval);
    }

    public int getMaxInactiveInterval() {
        return m_originalSession.getMaxInactiveInterval();
    }

    public HttpSessionContext getSessionContext() {
        return m_originalSession.getSessionContext();
    }

    public Object getAttribute(String attr) {
        Object foundObj = m_originalSession.getAttribute(attr);
        //A removed attribute is marked with the sentinel string.
        if (NULL_SENTINEL.equals(foundObj)) {
            foundObj = null;
        } else if (foundObj instanceof AttributeWrapper) {
            AttributeWrapper attrWpr = (AttributeWrapper) foundObj;
            foundObj = attrWpr.getValue();
        }

        return foundObj;
    }

    public Object getValue(String attr) {
        return getAttribute(attr);
    }

    /**
     * Names come unfiltered from the container session. They include removed attributes, which
     * read back as null, and the REPLICATED_SESSION_ATTR and IN_COMMIT_PROCESS keys.
     */
    public Enumeration getAttributeNames() {
        return m_originalSession.getAttributeNames();
    }

    public String[] getValueNames() {
        return m_originalSession.getValueNames();
    }

    public void setAttribute(String attr, Object value) {
        // Null is allowed and is stored wrapped. Any other value must be Serializable so the
        // session can be replicated.
        if (value != null && !(value instanceof Serializable)) {
            String err = "Object in session is not serializable: " + attr + ", To support session failover all objects in the session must be serializable";
            throw new IllegalArgumentException(err);
        }

        Object orgObj = m_originalSession.getAttribute(attr);
        // A missing or removed name gets a new wrapper. Otherwise the existing wrapper is updated
        // in place, and the container session sees no setAttribute for that name until commit. Any
        // other stored value is expected to be an AttributeWrapper.
        if (orgObj == null || orgObj.equals(NULL_SENTINEL)) {
            m_originalSession.setAttribute(attr, AttributeWrapper.getInstance(attr, value));
        } else {
            ((AttributeWrapper) orgObj).setValue(value);
        }
    }

    public void putValue(String attr, Object value) {
        setAttribute(attr, value);
    }

    public void removeAttribute(String attr) {
        m_originalSession.setAttribute(attr, NULL_SENTINEL);
    }

    public void removeValue(String attr) {
        removeAttribute(attr);
    }

    public void invalidate() {
        m_originalSession.invalidate();
    }

    public boolean isNew() {
        return m_originalSession.isNew();
    }

    /**
     * Performs the steps necessary for doing a rollback.
     *
     * @param origSession The session that just had a transaction and has failed
     * @param req         The request that is failing.
     */
    void rollbackTransaction(HttpSession origSession, HttpServletRequest req) {
        // Rebind to the failed request's container session first, because the listeners and form
        // recovery both read through this object.
        this.setOrigSession(origSession);
        req.setAttribute("__isRequestRecovered", Boolean.TRUE);
        notifyRecoveryListeners();
        FormProcessor.recoverFormsInSession(this);
    }

    /**
     * Notifies the objects in the session that may be listening for the fact that the page is being recovered
     * after a failure in the transaction via a call to their onRecover() method.
     */
    private void notifyRecoveryListeners() {
        // Values are read through getAttribute, so wrapped values are unwrapped and removed ones
        // come back as null and are skipped.
        Enumeration eAttrNames = m_originalSession.getAttributeNames();
        while (eAttrNames.hasMoreElements()) {
            String sAttrName = (String) eAttrNames.nextElement();
            Object oAttrVal = getAttribute(sAttrName);

            if (oAttrVal instanceof IRecoveryListener) {
                IRecoveryListener irl = (IRecoveryListener) oAttrVal;
                irl.onRecover();
            }
        }
    }

    /**
     * This method is called prior to the execution of a
     * transaction.
     */
    void startTransaction() {
    }

    /**
     * This method is used by commitChanges() to actually
     * assign a value to an object in the underlying store.
     *
     * @param attr The name of the attribute.
     * @param value The value of the attribute.
     */
    private void updateToOriginalSession(String attr, Object value) {
        m_originalSession.setAttribute(attr, value);
    }

    /**
     * This method is called when a transaction completes.
     */
    synchronized void endTransaction() {
        // The flag brackets the commit so that callers checking isInCommitProcess can skip their
        // own setAttribute calls during it.
        setInCommitProcess(true);
        commitChanges();
        setInCommitProcess(false);
    }

    /**
     * Find out if the specified session is in commit process, that is,
     * while endTransaction is committing the changes.  The following is the usage.
     * <p/>
     * if (!ReplicatedSession.isInCommitProcess(session))
     * session.setAttribute("some name", "some value");
     *
     * @param session - The http session.
     * @return true if in commit process, otherwise false.
     */
    static boolean isInCommitProcess(HttpSession session) {
        Boolean bStatus = null;

        // A session that has been invalidated throws here and is reported as not committing. A
        // missing flag also means false.
        try {
            bStatus = (Boolean) session.getAttribute(IN_COMMIT_PROCESS);
        } catch (IllegalStateException illegalStateEx) {
            //Session has been invalidated.
        }
        return bStatus != null && bStatus.booleanValue();
    }

    private void setInCommitProcess(boolean v) {
        // Autoboxed to Boolean, which isInCommitProcess casts back.
        m_originalSession.setAttribute(IN_COMMIT_PROCESS, v);
    }

    /**
     * Find the attributes that are prepared for commit and write them
     * back to the original session.
     */
    private void commitChanges() {
        //Collect the prepared attributes first and then commit them to
        //the session.
        ArrayList allChangedKeys = new ArrayList(100);
        ArrayList allChangedVals = new ArrayList(100);

        Enumeration eAttrNames = m_originalSession.getAttributeNames();
        while (eAttrNames.hasMoreElements()) {
            String sAttrName = (String) eAttrNames.nextElement();
            Object oAttrVal = m_originalSession.getAttribute(sAttrName);

            if (oAttrVal instanceof AttributeWrapper) {
                AttributeWrapper attrWpr = (AttributeWrapper) oAttrVal;
                // Only wrappers whose prepareForCommit returns true are written back. Each one is
                // re-set as the same object under its own name, handing it back to the container
                // as an updated attribute.
                if (attrWpr.prepareForCommit()) {
                    allChangedKeys.add(sAttrName);
                    allChangedVals.add(oAttrVal);
                }
            }
        }

        Iterator cItr = allChangedKeys.iterator();
        Iterator cVals = allChangedVals.iterator();

        // Keys and values were added in pairs, so the two iterators advance together.
        while (cItr.hasNext())
            updateToOriginalSession((String) cItr.next(), cVals.next());

        // Diagnostics serialize every attribute twice, so their cost grows with session size.
        if (Trace.FAILOVER_DIAGNOSTICS)
            printDiagnosistics();
    }

    private void printDiagnosistics() {
        //print the size of the attributes in the session.
        HashMap map = new HashMap();
        String err = null;
        try {
            Enumeration names = this.getAttributeNames();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();

                Object value = m_originalSession.getAttribute(name);

                // The map holds the stored objects as they are, including wrappers and sentinels,
                // so the total size includes wrapper overhead.
                map.put(name, value);
                checkForAttributeSize(value, name);
            }

            //Now, get the whole size
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream lumpOs = new ObjectOutputStream(baos);
            lumpOs.writeObject(map);

            // Reading the bytes back means a value that writes but cannot be read fails here and
            // is logged rather than thrown.
            ObjectInputStream objIn = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));
            objIn.readObject();

            Trace.println("Session data serialized for : " + this.getId() + ", size: " + baos.toByteArray().length + " bytes");

            map.clear();
            map = null;
        } catch (ClassNotFoundException e) {
            err = e.getMessage();
        } catch (IOException e) {
            err = e.getMessage();
        }

        if (err != null)
            Trace.println("An error occurred while printing failover diagnostics: " + err);
    }

    private void checkForAttributeSize(Object value, String attrName) throws IOException {
        //Now, get the individual value size
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        ObjectOutputStream objOut = new ObjectOutputStream(bytesOut);
        objOut.writeObject(value);

        int objSize = bytesOut.toByteArray().length;

        // The 5000-byte threshold applies to the serialized form, including the wrapper when value
        // is one.
        if (objSize > 5000) {
            //we print those attributes that are greater than 5000 bytes.
            bytesOut = null;
            String objClassName;

            if (value instanceof AttributeWrapper) {
                AttributeWrapper attrWpr = (AttributeWrapper) value;
                objClassName = attrWpr.getValue().getClass().getName();
            } else {
                objClassName = value.getClass().getName();
            }

            //Print the size breakdown of the object.
            Object analyzed = value instanceof AttributeWrapper ? ((AttributeWrapper) value).getValue() : value;
            new ObjectSizeAnalyzer().printObjectSizes(analyzed);
            Trace.println("Big object in Session. Please optimize this object to reduce serialization cost. " +
                    "session attribute name: " + attrName + ", class: " + objClassName + ", size: " + objSize + " bytes");
        }

        objOut.reset();
    }


    private void setOrigSession(HttpSession origSession) {
        m_originalSession = origSession;
    }

    HttpSession getOrigSession() {
        return m_originalSession;
    }

}
