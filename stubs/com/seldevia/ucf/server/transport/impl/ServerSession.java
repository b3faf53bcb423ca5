// Stand-in for the content-transfer framework: the server side of a session with a client runtime. Requests are
// queued; execute() hands them as one batch to the client runtime connected through ClientConnector, which carries
// them out on the client machine, and waits for its responses; it keeps where the runtime wrote the files it was sent,
// which its registry service answers for the checked-out ones, and the options of the runtime's configurations (its
// configuration service: com.seldevia.ucf's checkout.dir and viewed.dir start as the folder the runtime reported at
// connect; changes are kept for the session). Without a connected runtime execute() fails with TransportException
// (the caller reports it) and empties the queue.
package com.seldevia.ucf.server.transport.impl;

import com.seldevia.fc.common.DfId;
import com.seldevia.operations.impl.DfLocalFiles;
import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.common.configuration.IClientConfigurationService;
import com.seldevia.ucf.common.configuration.IConfiguration;
import com.seldevia.ucf.common.contentregistry.IRegistryItem;
import com.seldevia.ucf.common.contentregistry.IRegistryService;
import com.seldevia.ucf.common.contentregistry.impl.IRegistryContentItem;
import com.seldevia.ucf.common.notification.INotificationMonitor;
import com.seldevia.ucf.common.os.IOSInfoService;
import com.seldevia.ucf.common.transport.TransportException;
import com.seldevia.ucf.server.transport.IRequestResponseIterator;
import com.seldevia.ucf.server.transport.IRequestResponsePair;
import com.seldevia.ucf.server.transport.IServerRequest;
import com.seldevia.ucf.server.transport.IServerResponse;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.ucf.server.transport.spi.IClientProxyFactory;
import com.seldevia.ucf.server.transport.spi.IRequestFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerSession implements IServerSession
{
    static final String NOT_CONNECTED = "ucf.client.not.connected";
    static final String NO_RESPONSE = "ucf.client.no.response";

    /** How long execute() waits for the answers of the connected runtime (system property, seconds). */
    private static final long RESPONSE_TIMEOUT = Long.getLong("ucf.server.response.timeout", 120).longValue() * 1000;

    private final String m_uid;
    private final List<IServerRequest> m_requests = new ArrayList<IServerRequest>();
    private INotificationMonitor m_monitor;
    private File m_tempDir;

    /** Whether a client runtime is connected (ClientConnector). */
    private boolean m_connected;
    /** The batch handed to (or waiting for) the runtime, null when none. */
    private List<IServerRequest> m_batch;
    /** Whether the runtime has taken m_batch. */
    private boolean m_batchTaken;
    /** The runtime's answers to m_batch, once given. */
    private List<ServerResponse> m_answers;
    /** Files the runtime sent for the requests of m_batch, by request index. */
    private final Map<Integer, File> m_uploads = new HashMap<Integer, File>();
    /** The client paths the runtime wrote server files to (PutFile), by server path. */
    private final Map<String, String> m_written = new HashMap<String, String>();
    /** The values of the options of the runtime's configurations, by "configuration option". */
    private final Map<String, List<String>> m_options = new HashMap<String, List<String>>();

    public ServerSession(String uid)
    {
        m_uid = uid;
    }

    public String getUID()
    {
        return m_uid;
    }

    public synchronized void addRequest(IServerRequest request)
    {
        m_requests.add(request);
    }

    public synchronized IRequestResponseIterator execute() throws TransportException
    {
        List<IServerRequest> batch = new ArrayList<IServerRequest>(m_requests);
        m_requests.clear();
        if (!m_connected)
            throw new TransportException(NOT_CONNECTED, "No content-transfer client runtime is connected to session " + m_uid
                + "; " + batch.size() + " request(s) not sent");
        try
        {
            // one batch at a time: another thread's batch is answered first
            while (m_batch != null && m_connected)
                wait(1000);
            m_batch = batch;
            m_batchTaken = false;
            m_answers = null;
            m_uploads.clear();
            notifyAll();
            long end = System.currentTimeMillis() + RESPONSE_TIMEOUT;
            while (m_answers == null)
            {
                long left = end - System.currentTimeMillis();
                if (!m_connected || left <= 0)
                {
                    m_batch = null;
                    notifyAll();
                    throw new TransportException(NO_RESPONSE, "The content-transfer client runtime of session " + m_uid
                        + (m_connected ? " did not answer " : " disconnected before answering ") + batch.size() + " request(s)");
                }
                wait(left);
            }
            List<IRequestResponsePair> pairs = new ArrayList<IRequestResponsePair>();
            for (int i = 0; i < batch.size(); i++)
            {
                ServerResponse answer = i < m_answers.size() ? m_answers.get(i) : ServerResponse.error("ucf.client.no.answer", "No answer");
                pairs.add(new Pair(batch.get(i), answer));
            }
            m_batch = null;
            m_answers = null;
            notifyAll();
            return new Iterator(pairs);
        }
        catch (InterruptedException e)
        {
            m_batch = null;
            Thread.currentThread().interrupt();
            throw new TransportException(e);
        }
    }

    /** The runtime connected (true) or left (false). */
    synchronized void setConnected(boolean connected)
    {
        m_connected = connected;
        notifyAll();
    }

    /**
     * The runtime's side of the exchange: hands over its answers to the batch it took last (null when it has none),
     * then waits up to the given time for the next batch. Returns it, or null when none came.
     */
    synchronized List<IServerRequest> exchange(List<ServerResponse> answers, long waitMillis) throws InterruptedException
    {
        if (answers != null && m_batch != null && m_batchTaken)
        {
            for (int i = 0; i < answers.size(); i++)
            {
                answers.get(i).setAttachment(m_uploads.get(Integer.valueOf(i)));
                IServerRequest request = i < m_batch.size() ? m_batch.get(i) : null;
                if (request != null && request.getCommand().equals("PutFile") && answers.get(i).getParameterCount() > 0)
                    m_written.put(request.getAttachmentFiles().get(0), (String)answers.get(i).getParameters()[0].getValue());
            }
            m_answers = answers;
            notifyAll();
            while (m_batch != null && m_answers != null)
                wait(1000);
        }
        long end = System.currentTimeMillis() + waitMillis;
        while (m_batch == null || m_batchTaken)
        {
            long left = end - System.currentTimeMillis();
            if (left <= 0 || !m_connected)
                return null;
            wait(left);
        }
        m_batchTaken = true;
        return m_batch;
    }

    /** The folder where the runtime writes the files named without a folder: its checkout and viewed folders. */
    synchronized void setUserLocation(String folder)
    {
        if (folder != null && folder.length() > 0)
        {
            options("com.seldevia.ucf", "checkout.dir").add(folder);
            options("com.seldevia.ucf", "viewed.dir").add(folder);
        }
    }

    /** The values of an option of a configuration of the runtime (kept, changed in place). */
    private synchronized List<String> options(String configuration, String option)
    {
        return m_options.computeIfAbsent(configuration + " " + option, k -> new ArrayList<String>());
    }

    /** Where the runtime wrote a server file it was sent, or null. */
    private synchronized String written(String serverPath)
    {
        return serverPath == null ? null : m_written.get(serverPath);
    }

    /** The file to send with a request of the batch the runtime took (its index, the attachment's index). */
    synchronized File getAttachment(int request, int attachment)
    {
        if (m_batch == null || !m_batchTaken || request < 0 || request >= m_batch.size())
            return null;
        List<String> files = m_batch.get(request).getAttachmentFiles();
        return attachment >= 0 && attachment < files.size() ? new File(files.get(attachment)) : null;
    }

    /** A file the runtime sent for a request of the batch it took, kept until the answers are given. */
    synchronized void putUpload(int request, File file)
    {
        m_uploads.put(Integer.valueOf(request), file);
    }

    public IRequestFactory getRequestFactory()
    {
        return new RequestFactory(this);
    }

    public IClientProxyFactory getClientProxyFactory()
    {
        return new IClientProxyFactory()
        {
            private UCFException notKept()
            {
                return new UCFException(m_connected ? "ucf.client.service.not.kept" : NOT_CONNECTED,
                    m_connected ? "The content-transfer client runtime of session " + m_uid + " keeps no such service"
                                : "No content-transfer client runtime is connected to session " + m_uid);
            }

            public IClientConfigurationService getClientConfigurationService() throws UCFException
            {
                if (!m_connected)
                    throw notKept();
                return new IClientConfigurationService()
                {
                    public IConfiguration getConfiguration(final String name)
                    {
                        return new IConfiguration()
                        {
                            public String getOptionValue(String option)
                            {
                                List<String> values = options(name, option);
                                return values.isEmpty() ? null : values.get(0);
                            }

                            public int getOptionValueCount(String option)
                            {
                                return options(name, option).size();
                            }

                            public void addOptionValue(String option, String value)
                            {
                                options(name, option).add(value);
                            }

                            public void deleteOption(String option)
                            {
                                options(name, option).clear();
                            }
                        };
                    }

                    public void saveUpdates()
                    {
                        // the options are kept for the session as they are changed
                    }
                };
            }

            /**
             * The client's registry of checked-out files: where the runtime wrote the file that the repository
             * client's checkout of the object wrote here (its registry names that file).
             */
            public IRegistryService getRegistryService() throws UCFException
            {
                if (!m_connected)
                    throw notKept();
                return new IRegistryService()
                {
                    public IRegistryItem getRegistryItem(String category, String objectId)
                    {
                        final String path = CATEGORY_CHECKED_OUT_FILES.equals(category)
                            ? written(DfLocalFiles.getCheckedOutPath(new DfId(objectId))) : null;
                        return path == null ? null : new IRegistryContentItem()
                        {
                            public String getFilePath()
                            {
                                return path;
                            }
                        };
                    }

                    public boolean isCheckedOutWithInlineDescendants(String objectId)
                    {
                        return false;
                    }
                };
            }

            public void deinitRegistryService()
            {
            }

            public IOSInfoService getOSInfoService() throws UCFException
            {
                throw notKept();
            }
        };
    }

    public INotificationMonitor getNotificationMonitor()
    {
        return m_monitor;
    }

    public void setNotificationMonitor(INotificationMonitor monitor)
    {
        m_monitor = monitor;
    }

    public synchronized File getTempWorkingDir()
    {
        if (m_tempDir == null)
        {
            m_tempDir = new File(System.getProperty("java.io.tmpdir"), "ucf-" + m_uid.replaceAll("[^A-Za-z0-9_-]", "_"));
            m_tempDir.mkdirs();
        }
        return m_tempDir;
    }

    private static final class Pair implements IRequestResponsePair
    {
        private final IServerRequest m_request;
        private final IServerResponse m_response;

        Pair(IServerRequest request, IServerResponse response)
        {
            m_request = request;
            m_response = response;
        }

        public IServerRequest getRequest()
        {
            return m_request;
        }

        public IServerResponse getResponse()
        {
            return m_response;
        }
    }

    private static final class Iterator implements IRequestResponseIterator
    {
        private final List<IRequestResponsePair> m_pairs;
        private int m_next;

        Iterator(List<IRequestResponsePair> pairs)
        {
            m_pairs = pairs;
        }

        public boolean hasNext()
        {
            return m_next < m_pairs.size();
        }

        public IRequestResponsePair next()
        {
            return m_pairs.get(m_next++);
        }
    }
}
