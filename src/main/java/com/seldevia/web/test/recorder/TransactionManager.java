package com.seldevia.web.test.recorder;

import com.seldevia.web.common.SessionState;
import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.test.Trace;
import com.seldevia.web.util.SequentialNumberGenerator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

 /**
  * This class deals with storing recording transaction state data in the session
  *
  */
public class TransactionManager
{
    /**
     * Constructor.
     */
    TransactionManager()
    {
        super();
    }

    /**
     * Generate a identifier for the invoker of recording transaction service.
     *
     * @return a String object containing a identifier which represents the invoker of recording transaction service.
     */
    public String generateInvoker()
    {
        // The id is made once per instance and then reused, so later start and stop calls from
        // this instance present the same invoker. The generator is static, so each instance gets a
        // different number.
        if (m_invoker == null)
            m_invoker = Long.toString(g_numberGenerator.generate());
        return m_invoker;
    }

    /**
     * Designate the named transaction as having global scope
     *
     * @param name String The name of the transaction whose scope should be designated to have global scope
     */
    static synchronized void designateGlobal(String name)
    {
        // Names are only ever added to this set, never removed, and the set is shared by all
        // sessions. Designating a name after it has started changes which store later calls read,
        // so invokers recorded earlier are no longer seen.
        g_globalScopedNames.add(name);
        if (Trace.TESTRECORDER)
            Trace.println("Designate " + name + " transaction to be of global scope");
    }

    /**
     * Start a recording transaction.
     *
     * @param name String a String object containing the name of recording transaction to be started.
     * @param invoker String a String object containing the identifier for the invoker of recording transaction service.
     */
    static synchronized void start(String name, String invoker)
    {
        // One invoker may not start the same transaction twice. Different invokers may share a
        // name, and the transaction stays active until every one of them has stopped.
        Set invokers = getInvokerSet(name);
        if (invokers.contains(invoker))
            throw new IllegalStateException("Try to re-start a recording transaction " + name + " by " + invoker);

        invokers.add(invoker);
        if (Trace.TESTRECORDER)
            Trace.println("Start the recording transaction " + name + " by " + invoker);
    }

    /**
     * Stop a recording transaction.
     *
     * @param name String a String object containing the name of recording transaction to be stopped.
     * @param invoker String a String object containing the identifier for the invoker of recording transaction service.
     */
    static synchronized void stop(String name, String invoker)
    {
        // Only an invoker that started the transaction may stop it. Any other caller gets an
        // IllegalStateException.
        Set invokers = getInvokerSet(name);
        if (!invokers.contains(invoker))
            throw new IllegalStateException("Try to stop a inactive or a not-owned recording transaction " + name + " by " + invoker);

        invokers.remove(invoker);
        if (Trace.TESTRECORDER)
        {
            // An empty set here means the last invoker has just stopped.
            if (invokers.isEmpty())
                Trace.println("Completely stop the recording transaction " + name + " by " + invoker);
            else
                Trace.println("Stop (not completely) the recording transaction " + name + " by " + invoker);
        }
    }

    /**
     * Check whether the named transaction is active (started-but-not-stopped).
     *
     * @param name String a String object containing the name of recording transaction.
     *
     * @return boolean <br/><code>true</code> if the named transaction is active.<br/>Otherwise, return <code>false</code>.
     */
    static synchronized boolean isActive(String name)
    {
        // Looking up an unknown name adds an empty set to the session store, so even a query
        // creates an entry.
        Set invokers = getInvokerSet(name);
        return !invokers.isEmpty();
    }

    /**
     * Check whether a recording transaction is started by the specified invoker.
     *
     * @param name String   a String object containing the name of recording transaction.
     * @param invoker String a String object containing the identifier for the invoker of recording transaction service.
     *
     * @return boolean <br/><code>true</code> if the recording transaction has been started by the specified invoker.<br/>Otherwise, return <code>false</code>.
     */
    static synchronized boolean isStartedBy(String name, String invoker)
    {
        Set invokers = getInvokerSet(name);
        return invokers.contains(invoker)? true : false;
    }

    /**
     * Get the clients which has started the specified recording transaction.
     *
     * @param name String a String object containing the name of recording transaction.
     *
     *@return String[] A String array containing the clients which has started the specified recording transaction.
     *
     * @see TransactionManager#start(String, String)
     * @see TransactionManager#stop(String , String)
     */
    static synchronized String[] getInvokers(String name)
    {
        Set invokers = getInvokerSet(name);
        String[] result;
        // A single zero-length array is shared by every call that finds no invokers.
        if (invokers.isEmpty())
            result = EMPTY_STRING_ARRAY;
        else
            result = (String[])invokers.toArray(new String[invokers.size()]);
        return result;
    }

    /**
     * Stop all invokers who is performing the same recording transaction.
     *
     * @param name String a String object containing the name of recording transaction to be stopped.
     */
    static synchronized void stopAll(String name)
    {
        // This stops every invoker without any ownership check.
        Set invokers = getInvokerSet(name);
        invokers.clear();
    }

    /***************************************
     *    private static methods           *
     ***************************************/

    /**
     * Fetch the transaction store for the named transaction
     *
     * @param name String
     *
     * @return Map containing the transaction store for the named transaction
     */
    private static Map getTransactionStore(String name)
    {
        Map store = null;

        // Global names are kept in SessionState and all other names in ClientSessionState. The
        // choice follows the global set at the time of each call.
        if (g_globalScopedNames.contains(name))
        {
            // global scoped recording transaction
            TransientObjectWrapper wrapper = (TransientObjectWrapper)SessionState.getAttribute(GLOBAL_TRANSACTION_STORE);
            if (wrapper != null)
            {
                store = (Map)wrapper.get();
            }

            // create new map to store new global session scoped transaction data
            if (store == null)
            {
                store = new HashMap();
                SessionState.setAttribute(
                        GLOBAL_TRANSACTION_STORE,
                        new TransientObjectWrapper(store));
            }
        }
        else
        {
            // local scoped recording transaction
            TransientObjectWrapper wrapper = (TransientObjectWrapper)ClientSessionState.getAttribute(NON_GLOBAL_TRANSACTION_STORE);
            if (wrapper != null)
            {
                store = (Map)wrapper.get();
            }

            // create new map to store new local session scoped transaction data
            if (store == null)
            {
                store = new HashMap();
                ClientSessionState.setAttribute(
                        NON_GLOBAL_TRANSACTION_STORE,
                        new TransientObjectWrapper(store));
            }
        }

        return store;
    }

    /**
     * Gets the invoker set responsible for a particular transaction
     *
     * @param name String
     *
     * @return Set
     */
    private static Set getInvokerSet(String name)
    {
        // Get the invoker store from the appropriate session attribute
        Map store = getTransactionStore(name);

        // The set is created on demand and put into the store. Callers change it in place and the
        // change persists there.
        Set invokers = (Set)store.get(name);
        if (invokers == null)
        {
            invokers = new HashSet();
            store.put(name, invokers);
        }

        return invokers;
    }

    /***************************************
     *	  private fields                   *
     ***************************************/
    private String                      m_invoker                   = null;
    private static SequentialNumberGenerator    g_numberGenerator           = new SequentialNumberGenerator();
    /**
     * This set is shared by all sessions. It is read only from the synchronized static methods.
     */
    private static Set                         g_globalScopedNames         = new HashSet();

    private static final String         NON_GLOBAL_TRANSACTION_STORE =
            "NonGlobalRecordingTransactionStore";
    private static final String         GLOBAL_TRANSACTION_STORE =
            "GlobalRecordingTransactionStore";
    private static final String[]       EMPTY_STRING_ARRAY = new String[0];
}
