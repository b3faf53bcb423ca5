/*
 * Caches images fetched by key from an IImageSource and tracks their loading with an AWT
 * MediaTracker bound to the parent component. Each newly fetched image gets the next integer
 * tracker ID, kept in m_indexLookup so later calls can ask the tracker about that one image.
 * getImage serves from the cache, loads on a miss, and evicts an image whose tracker ID reports an
 * error, so the next request fetches it again.
 */
package com.seldevia.web.applet.fileselector.resource;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Hashtable;

public class ImageManager extends ResourceManager
{
    // Static Members
    private static ImageManager s_self;

    // Members
    private final Hashtable m_images = new Hashtable();
    /**
     * Maps each cached Image to its tracker ID; getImageIndex returns -1 when an image has no
     * entry.
     */
    private final Hashtable m_indexLookup = new Hashtable();

    private IImageSource m_source;
    private MediaTracker m_tracker;
    /**
     * Rises by one for each newly cached image and is never lowered, so IDs freed by removeImage
     * are not handed out again.
     */
    private int m_iImageId = 0;

    public static synchronized ImageManager getDefaultManager()
    {
        if (s_self == null)
            s_self = new ImageManager();
        return s_self;
    }

    public static synchronized void clearDefaulManager()
    {
        s_self = null;
    }

    public void initManager(IImageSource source, Component parent)
    {
        setImageSource(source);
        setParent(parent);
        setInitialized();
    }

    //
    // Set the manager's parent.
    //
    protected void setParent(Component parent)
    {
        assertNotInitialized();
        if (parent == null)
            throw new NullPointerException();

        // The tracker only exists from here on, so setParent must run before getImage or
        // waitForAll touch m_tracker.
        m_tracker = new MediaTracker(parent);
    }

    protected void setImageSource(IImageSource source)
    {
        assertNotInitialized();
        if (source == null)
            throw new NullPointerException();
        m_source = source;
    }

    public Image getImage(Object key)
    {
        checkInitialized();
        // First try the cache.
        Image retval = (Image) m_images.get(key);
        // Didn't find it, so fetch it.
        if (retval == null)
            retval = cacheImageFromSource(key);
        // If we have any problems, and it's this image, remove it.
        if (m_tracker.isErrorAny())
        {
            // isErrorAny covers every tracked image, so the ID check confirms that the error
            // belongs to this image; a null image gives -1, an ID never assigned here.
            int imgIndex = getImageIndex(retval);
            if (m_tracker.isErrorID(imgIndex))
            {
                removeImage(key, retval, imgIndex);
                retval = null;
            }
        }
        return retval;
    }

    public void waitForAll() throws InterruptedException
    {
        checkInitialized();
        m_tracker.waitForAll();
    }

    private void waitForImage(Image img) throws InterruptedException
    {
        int imgIndex = getImageIndex(img);
        if (imgIndex != -1)
            m_tracker.waitForID(imgIndex);
    }

    private Image cacheImageFromSource(Object key)
    {
        Image retval = m_source.getImage(key);
        if (retval != null)
        {
            m_tracker.addImage(retval, m_iImageId);
            // Passing true starts loading now instead of waiting for a later waitForID or
            // waitForAll call.
            m_tracker.checkID(m_iImageId, true);
            m_indexLookup.put(retval, new Integer(m_iImageId));
            // Only a non-null image is cached, so a key whose source returns null is asked for
            // again on every request.
            m_images.put(key, retval);
            m_iImageId++;
        }
        return retval;
    }

    private int getImageIndex(Image img)
    {
        int retval = -1;
        if (img != null)
        {
            Integer index = (Integer) m_indexLookup.get(img);
            if (index != null)
                retval = index.intValue();
        }
        return retval;
    }

    private void removeImage(Object key, Image img, int imgIndex)
    {
        m_tracker.removeImage(img, imgIndex);
        m_images.remove(key);
        m_indexLookup.remove(img);
    }
}
