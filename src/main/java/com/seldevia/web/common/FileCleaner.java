package com.seldevia.web.common;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.commons.io.FileCleaningTracker;
import org.apache.commons.io.FileDeleteStrategy;
import org.apache.commons.io.FileUtils;

/**
 * Deletes temporary files and folders when they are no longer needed: when an object is garbage
 * collected, when the HTTP session ends, or when the application stops.
 */
public class FileCleaner
{
    /** Lifetime level: until the application stops. */
    private static final int LEVEL_APPLICATION = 1;

    /** Lifetime level: until the current HTTP session ends. */
    private static final int LEVEL_SESSION = 2;

    private static final String SESSION_FILES_KEY = FileCleaner.class.getName() + ".sessionFiles";

    /**
     * One tracker for all objects; it deletes a file once its marker has been garbage collected.
     */
    private static final FileCleaningTracker s_tracker = new FileCleaningTracker();

    /** Files and folders deleted when the application stops. */
    private static final List s_applicationFiles = new ArrayList();

    static
    {
        // Runs only when the JVM exits normally, so application files remain as long as the JVM
        // runs.
        Runtime.getRuntime().addShutdownHook(new Thread("FileCleaner")
        {
            public void run()
            {
                synchronized (s_applicationFiles)
                {
                    deleteAll(s_applicationFiles);
                }
            }
        });
    }

    /**
     * Deletes the file (or folder, with its content) once the marker object is garbage collected.
     */
    public static void track(File file, Object marker)
    {
        // FORCE also deletes a folder with its content.
        s_tracker.track(file, marker, FileDeleteStrategy.FORCE);
    }

    /**
     * Deletes the file (or folder, with its content) at the end of its lifetime: 1 = when the
     * application stops, 2 = when the current HTTP session ends (when the application stops if
     * no session is bound to the thread).
     */
    public static void track(File file, int level)
    {
        // Any level other than 2, and level 2 with no session bound to the thread, falls back to
        // application lifetime.
        HttpSession session = (level == LEVEL_SESSION) ? HttpSessionState.getHttpSession() : null;
        if (session == null)
        {
            synchronized (s_applicationFiles)
            {
                s_applicationFiles.add(file);
            }
            return;
        }
        // The class lock keeps two requests of one session from each creating SessionFiles and
        // losing the files of one of them.
        synchronized (FileCleaner.class)
        {
            SessionFiles files = (SessionFiles)session.getAttribute(SESSION_FILES_KEY);
            if (files == null)
            {
                files = new SessionFiles();
                session.setAttribute(SESSION_FILES_KEY, files);
            }
            files.add(file);
        }
    }

    private static void deleteAll(List files)
    {
        for (Iterator it = files.iterator(); it.hasNext();)
        {
            // deleteQuietly() ignores missing files and failed deletes.
            FileUtils.deleteQuietly((File)it.next());
        }
        // Cleared so that a second call deletes nothing again.
        files.clear();
    }

    /**
     * The files of a session; deleted when the session ends and this attribute is unbound.
     */
    private static final class SessionFiles implements HttpSessionBindingListener, Serializable
    {
        private final List m_files = new ArrayList();

        private synchronized void add(File file)
        {
            m_files.add(file);
        }

        public void valueBound(HttpSessionBindingEvent event)
        {
        }

        /**
         * Called when the session ends or this attribute is removed or replaced, deleting all its
         * files.
         */
        public synchronized void valueUnbound(HttpSessionBindingEvent event)
        {
            deleteAll(m_files);
        }
    }
}
