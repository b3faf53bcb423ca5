/*
 * Keeps one instance per client session in a TransientObjectWrapper session attribute, created on
 * first access. startRecording creates a queue and a daemon PrintWorker thread for the class path,
 * and another pair for the config path when one is given. The push methods add buffers to these
 * queues, and each worker takes them off in order and writes them out. stopRecording queues a
 * sentinel that makes each worker close its file and stop, then removes the session attribute.
 * getArchive and restoreArchive take the session instance out and put it back.
 */
package com.seldevia.web.test.recorder;

import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.test.Trace;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

//Session-scoped sink that hands recorded content to background threads writing the target files
class RecordingMedium
{
    private ContentQueue m_javaClassContentQueue = null;
    private ContentQueue m_configContentQueue = null;

    //blocking queue between the recorder and a print worker thread
    private static class ContentQueue
    {

        private List m_queue = new ArrayList();
        /**
         * Sentinel compared by identity. Pushing it ends the worker once all entries queued before
         * it have been written.
         */
        private final static StringBuffer LAST_ENTRY = new StringBuffer();

        synchronized void push(StringBuffer sb)
        {
            m_queue.add(sb);
            notifyAll();
        }

        synchronized StringBuffer pop()
        {
            // Loops because a wake-up can still find the queue empty. Interrupts are ignored, so
            // the worker keeps waiting.
            while (m_queue.size() == 0)
                try
                {
                    wait();
                }
                catch (InterruptedException ex)
                {
                }
            return (StringBuffer)m_queue.remove(0);
        }

    }

    private static class PrintWorker implements Runnable
    {

        ContentQueue m_queue = null;
        String m_filePath = null;
        PrintWriter m_printWriter = null;

        PrintWorker(ContentQueue queue, String filePath)
        {
            m_queue = queue;
            m_filePath = filePath;
        }

        public void run()
        {
            while(true)
            {
                StringBuffer sb = m_queue.pop();
                // The file is opened lazily, before the sentinel check, so even a recording with
                // no content creates the file when it stops.
                PrintWriter printWriter = getPrintWriter();
                if(sb == ContentQueue.LAST_ENTRY)
                {
                    if(printWriter != null)
                        printWriter.close();
                    return;
                }
                if(printWriter != null)
                {
                    printWriter.println(sb.toString());
                    printWriter.flush();
                } else
                {
                    // When no file could be opened, or no path was given, content goes to the
                    // trace output instead.
                    Trace.println(sb.toString());
                }
            }            
        }

        PrintWriter getPrintWriter()
        {
            if(m_printWriter == null && m_filePath != null)
                try
                {
                    File file = new File(m_filePath);
                    File parent = file.getParentFile();
                    if(parent != null)
                        parent.mkdirs();
                    // Missing parent directories are created first. If opening fails, the path is
                    // cleared so later calls stop retrying and return null.
                    m_printWriter = new PrintWriter(file, "UTF-8");
                }
                catch(IOException e)
                {
                    Trace.error(null, "Fail to open file '" + m_filePath + "' for write access", e);
                    m_filePath = null;
                }
            return m_printWriter;
        }
        
    }

    static synchronized void startRecording(String classPath, String configPath)
    {
        RecordingMedium medium = getMedium();
        medium.m_javaClassContentQueue = new ContentQueue();
        PrintWorker classWorker = new PrintWorker(medium.m_javaClassContentQueue, classPath);
        Thread classThread = new Thread(classWorker);
        // Daemon threads do not keep the JVM alive, so anything still queued at shutdown may never
        // be written.
        classThread.setDaemon(true);
        classThread.start();

        // A null or empty path creates no config worker, and pushConfigContent then drops config
        // content without any message.
        if(configPath != null && configPath.length() > 0)
        {
            medium.m_configContentQueue = new ContentQueue();
            PrintWorker printWorker = new PrintWorker(medium.m_configContentQueue, configPath);
            Thread printThread = new Thread(printWorker);
            printThread.setDaemon(true);
            printThread.start();

        }
    }

    static synchronized void stopRecording()
    {

        // The class sentinel is pushed without any check; if recording never started, this only
        // logs an error.
        pushClassContent(ContentQueue.LAST_ENTRY);
        RecordingMedium medium = getMedium();
        if(medium.m_configContentQueue != null)
            pushConfigContent(ContentQueue.LAST_ENTRY);
        // After removal, the next getMedium call creates a fresh instance with no queues. Running
        // workers keep their own queue references and finish writing what is queued.
        ClientSessionState.removeAttribute(RECORDING_MEDIUM);
    }
    
    static synchronized void pushClassContent(StringBuffer sb)
    {
        RecordingMedium medium = getMedium();
        if(medium.m_javaClassContentQueue != null)
	        medium.m_javaClassContentQueue.push(sb);
        else
	        Trace.error(null, "RecordingMedium: java class content queue shouldn't be but is null", null);
    }

    static synchronized void pushConfigContent(StringBuffer sb)
    {
        RecordingMedium medium = getMedium();
        if(medium.m_configContentQueue != null)
        medium.m_configContentQueue.push(sb);
    }

    private static synchronized RecordingMedium getMedium()
    {

        TransientObjectWrapper tWrapper = (TransientObjectWrapper)ClientSessionState.getAttribute(RECORDING_MEDIUM);
        RecordingMedium recordingMedium = null;
        if(tWrapper != null)
            recordingMedium = (RecordingMedium)tWrapper.get();
        // A missing attribute and a wrapper that returns null both lead to a new instance being
        // created and stored.
        if(recordingMedium == null)
        {
            recordingMedium = new RecordingMedium();
            ClientSessionState.setAttribute(RECORDING_MEDIUM, new TransientObjectWrapper(recordingMedium));
        }
        return recordingMedium;
    }

    static synchronized Object getArchive()
    {
        return getMedium();
    }

    static synchronized void restoreArchive(Object recordingMedium)
    {
        // Anything that is not a RecordingMedium, including null, throws IllegalStateException.
        if(recordingMedium instanceof RecordingMedium)
            ClientSessionState.setAttribute(RECORDING_MEDIUM, new TransientObjectWrapper(recordingMedium));
        else
            throw new IllegalStateException("RecordingMedium.restore can't restore with the specified archive");
    }

    private static final String RECORDING_MEDIUM = "recordingMedium";

}
