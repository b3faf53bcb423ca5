/*
 * Runs the file-selector applet's lifecycle on behalf of a parent Applet. setParent must come
 * first; init then sets up the resource managers and the main panel, and restores an earlier
 * selection from an encoded applet parameter. start can open the add-files or add-folders dialog
 * automatically, depending on configuration. When the selection changes, the inner listener
 * snapshots the selected files and saved preferences and sends them to the result sink, then posts
 * any deferred server event for an OK choice in the file chooser. The managers are shared
 * defaults, initialized once and cleared by destroy.
 */
package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.fileselector.awt.FileChooserEvent;
import com.seldevia.web.applet.fileselector.awt.FileSelectionEvent;
import com.seldevia.web.applet.fileselector.awt.FileSelectorPanel;
import com.seldevia.web.applet.fileselector.awt.IFileChooserListener;
import com.seldevia.web.applet.fileselector.awt.IFileSelectorListener;
import com.seldevia.web.applet.fileselector.resource.ConfigManager;
import com.seldevia.web.applet.fileselector.resource.DocbaseFormatImageManager;
import com.seldevia.web.applet.fileselector.resource.ImageManager;
import com.seldevia.web.applet.fileselector.resource.NlsManager;
import com.seldevia.web.applet.fileselector.resource.PreferenceManager;
import com.seldevia.web.applet.fileselector.resource.StyleManager;
import com.seldevia.web.applet.util.PostServerEvent;
import com.seldevia.web.applet.util.SendToResultSink;
import com.seldevia.web.form.control.fileselector.IFile;
import com.seldevia.web.util.Base64;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

public class FileSelectorDelegate
{
  protected Applet m_parent;
  protected FileSelectorPanel m_panel;
  private ServerPreferenceSource m_preferenceSource;
  /**
   * One listener instance handles both selection and chooser events, so it can hold an OK chooser
   * event until the next selection change.
   */
  private final PanelEventListener m_panelEventListener = new PanelEventListener();

  /**
   * Each failure is printed and swallowed; if panel creation fails, nothing is added to the
   * applet. A failure while reading the saved value only skips restoring the selection, and the
   * panel is still wired and added.
   */
  public void init()
  {
    try {
      initManagers();
      this.m_parent.setLayout(new BorderLayout());
      // The LANG_DIR parameter is passed through as the panel's NLS directory prefix.
      Container comp = createMainPanel(this.m_parent.getParameter("LANG_DIR"));
      FileSelectorPanel panel;
      // A subclass may return another container from createMainPanel; then no selection is
      // restored and no listeners are attached, and m_panel stays unset, so the delegating methods
      // below do nothing.
      if ((comp instanceof FileSelectorPanel)) {
        this.m_panel = (panel = (FileSelectorPanel)comp);
        File[] selected = null;
        try {
          selected = readCurrentValue();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        if ((selected != null) && (selected.length > 0)) {
          panel.setSelectedFiles(selected);
        }
        panel.addSelectionListener(this.m_panelEventListener);
        panel.addFileChooserListener(this.m_panelEventListener);
      }
      this.m_parent.add(comp, "Center");
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    catch (InstantiationException e) {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void destroy() {
    clearManagers();
  }

  /**
   * Requires the parent to be a FileSelectorApplet, otherwise the cast throws. When
   * inTestPlaybackMode is true, the dialog is opened by name through executeAppletMethod rather
   * than by a direct call. Any launch option other than the two handled values does nothing.
   */
  public void start() {
    String launchOption = ConfigManager.getDefaultManager().getValueAsString("CFG_LAUNCH_ON_START");
    FileSelectorApplet applet = (FileSelectorApplet)this.m_parent;
    String inTestPlaybackMode = applet.getParameter("inTestPlaybackMode");
    if ("selectFolders".equals(launchOption))
    {
      if ((inTestPlaybackMode != null) && (Boolean.valueOf(inTestPlaybackMode).booleanValue()))
      {
        applet.executeAppletMethod("openAddFolders", null);
      }
      else
        openAddFolders();
    }
    else if ("selectFiles".equals(launchOption))
    {
      if ((inTestPlaybackMode != null) && (Boolean.valueOf(inTestPlaybackMode).booleanValue()))
      {
        applet.executeAppletMethod("openAddFiles", null);
      }
      else
        openAddFiles();
    }
  }

  public void openAddFolders()
  {
    if (this.m_panel != null)
      this.m_panel.openAddFolders();
  }

  public void openAddFiles() {
    if (this.m_panel != null)
      this.m_panel.openAddFiles();
  }

  public void removeSelected() {
    if (this.m_panel != null)
      this.m_panel.removeSelected();
  }

  public void removeSelected(String path) {
    if (this.m_panel != null)
      this.m_panel.removeSelected(path);
  }

  public void selectFilesFolders(File[] roots)
  {
    if (this.m_panel != null)
      this.m_panel.setSelectedFiles(roots);
  }

  public void clickFileChooserCancelButton() {
    if (this.m_panel != null)
      this.m_panel.clickFileChooserCancelButton();
  }

  public void clickFileChooserOkButton() {
    if (this.m_panel != null)
      this.m_panel.clickFileChooserOkButton();
  }

  public void setFileChooserFileName(File[] filesOrFolders) {
    if (this.m_panel != null)
      this.m_panel.setFileChooserFileName(filesOrFolders);
  }

  protected Container createMainPanel(String nlsDirPrefix) throws ClassNotFoundException, InstantiationException, IllegalAccessException
  {
    return new FileSelectorPanel(nlsDirPrefix);
  }

  /**
   * Returns null when APPLT_VAL is missing or empty; otherwise returns the paths that still exist
   * on disk, possibly as an empty array. The decoded bytes must hold a serialized Vector whose
   * elements are path Strings or IFile objects.
   */
  protected File[] readCurrentValue() throws IOException, ClassNotFoundException
  {
    File[] selected = null;
    String encoded = this.m_parent.getParameter("APPLT_VAL");
    if ((encoded != null) && (encoded.length() > 0)) {
      byte[] bytes = Base64.decodeBytes(encoded);
      ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
        // Checks each class in the stream as it is resolved. After array dimensions are stripped,
        // only primitives, Object, String, Vector and IFile implementations are accepted; any
        // other class ends reading with InvalidClassException.
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          Class cls = super.resolveClass(desc);
          Class type = cls;
          while (type.isArray()) {
            type = type.getComponentType();
          }
          if ((type.isPrimitive()) || (type == Object.class) || (type == String.class) ||
            (type == Vector.class) || (IFile.class.isAssignableFrom(type))) {
            return cls;
          }
          throw new InvalidClassException(desc.getName(), "Unexpected class in applet value");
        }
      };
      Vector vals = (Vector)ois.readObject();
      int count = vals.size();
      Vector existing = new Vector(count);
      for (int i = 0; i < count; i++) {
        Object data = vals.elementAt(i);
        String path = null;
        if ((data instanceof String)) {
          path = (String)data;
        } else {
          IFile selectedFile = (IFile)data;
          path = selectedFile.getPath();
        }
        File file = new File(path);
        // Entries whose files no longer exist are dropped without notice.
        if (file.exists()) {
          existing.addElement(file);
        }
      }
      selected = new File[existing.size()];
      existing.copyInto(selected);
    }
    return selected;
  }

  protected void clearManagers() {
    ImageManager.clearDefaulManager();
    DocbaseFormatImageManager.clearDefaulManager();
    NlsManager.clearDefaulManager();
    StyleManager.clearDefaulManager();
    PreferenceManager.clearDefaulManager();
    ConfigManager.clearDefaulManager();
  }

  /**
   * Each default manager is initialized only if it is not already initialized, so a second init
   * keeps the first sources. m_preferenceSource is set only when this call initializes the
   * preference manager; otherwise it stays null and no preferences are sent with selections.
   */
  protected void initManagers() throws Exception {
    ImageManager imageMgr = DocbaseFormatImageManager.getDefaultManager();
    if (!imageMgr.isInitialized()) {
      imageMgr.initManager(new DocbaseFormatImageSource(this.m_parent), this.m_parent);
    }
    imageMgr = ImageManager.getDefaultManager();
    if (!imageMgr.isInitialized()) {
      imageMgr.initManager(new ServerImageSource(this.m_parent), this.m_parent);
    }
    NlsManager nlsMgr = NlsManager.getDefaultManager();
    if (!nlsMgr.isInitialized()) {
      nlsMgr.initManager(new ServerNlsSource(this.m_parent));
    }
    StyleManager styleMgr = StyleManager.getDefaultManager();
    if (!styleMgr.isInitialized()) {
      styleMgr.initManager(new ServerStyleSource(this.m_parent));
    }
    PreferenceManager prefMgr = PreferenceManager.getDefaultManager();
    if (!prefMgr.isInitialized()) {
      this.m_preferenceSource = new ServerPreferenceSource(this.m_parent);
      prefMgr.initManager(this.m_preferenceSource);
    }
    ConfigManager configMgr = ConfigManager.getDefaultManager();
    if (!configMgr.isInitialized())
      configMgr.initManager(new ServerConfigSource(this.m_parent));
  }

  protected void sendDataToSink(Object data)
    throws IOException, ClassNotFoundException
  {
    SendToResultSink sink = new SendToResultSink(this.m_parent);
    sink.setData(data);
    // The data is sent compressed.
    sink.setCompression(true);
    sink.sendDataToSink();
  }

  /**
   * Posts nothing unless ON_SLCT_HNDLR_NM is non-empty. The argument maps option 0 to option_ok, 1
   * to option_cancel and anything else to option_error, for example selectOption=option_cancel.
   */
  protected void postOnFileSelectedEvent(FileChooserEvent fce) throws MalformedURLException
  {
    PostServerEvent sender = new PostServerEvent(this.m_parent);
    String handlerName = this.m_parent.getParameter("ON_SLCT_HNDLR_NM");
    if ((handlerName != null) && (handlerName.length() > 0)) {
      sender.setHandlerMethod(handlerName);
      String handlerArgs = "selectOption=";
      if (fce.getOption() == 0)
        handlerArgs = handlerArgs + "option_ok";
      else if (fce.getOption() == 1)
      {
        handlerArgs = handlerArgs + "option_cancel";
      }
      else
        handlerArgs = handlerArgs + "option_error";
      sender.setHandlerArgs(handlerArgs);
      sender.postServerEvent();
    }
  }

  public void setParent(Applet parent) {
    this.m_parent = parent;
  }

  /**
   * Serializable snapshot of a selected file that is sent to the result sink. For a FileTree it
   * recurses through listFiles, so every child there must also be a SelectedFile; for other
   * entries children stays null.
   */
  static class FileImpl implements IFile, Serializable
  {
    String name;
    String path;
    boolean directory;
    IFile[] children;

    FileImpl(FilesSelectedModel.SelectedFile parent)
    {
      if ((parent instanceof FilesSelectedModel.FileTree)) {
        File[] files = ((FilesSelectedModel.FileTree)parent).listFiles();
        this.children = new IFile[files.length];
        for (int i = 0; i < files.length; i++) {
          this.children[i] = new FileImpl((FilesSelectedModel.SelectedFile)files[i]);
        }
      }
      this.name = parent.getName();
      this.path = parent.getAbsolutePath();
      this.directory = parent.isDirectory();
    }

    public String getName() {
      return this.name;
    }

    public String getPath() {
      return this.path;
    }

    public boolean isDirectory() {
      return this.directory;
    }

    public IFile[] listFiles() {
      return this.children;
    }
  }

  private class PanelEventListener implements IFileSelectorListener, IFileChooserListener
  {
    private FileChooserEvent m_fileChooserEvent;

    private PanelEventListener()
    {
    }

    /**
     * Builds the payload in order: one FileImpl per File in the event (other objects are skipped),
     * then one PreferenceValueWrapper per saved preference key.
     */
    public void selectionChanged(FileSelectionEvent fse)
    {
      Vector selectedFiles = new Vector();
      Enumeration enm = fse.getSelected();
      while (enm.hasMoreElements()) {
        Object selected = enm.nextElement();
        if ((selected instanceof File)) {
          addSelectedFile(selectedFiles, (File)selected);
        }
      }
      if (FileSelectorDelegate.this.m_preferenceSource != null) {
        enm = FileSelectorDelegate.this.m_preferenceSource.savedPreferenceKeys();
        while (enm.hasMoreElements()) {
          Object key = enm.nextElement();
          Object pref = FileSelectorDelegate.this.m_preferenceSource.getPreference(key);
          selectedFiles.addElement(new PreferenceValueWrapper(key.toString(), pref));
        }
      }
      selectedFiles.trimToSize();
      try {
        FileSelectorDelegate.this.sendDataToSink(selectedFiles);
        // The held OK event is posted only after the data has been sent; if sending throws, the
        // event is kept for the next selection change.
        if (this.m_fileChooserEvent != null) {
          FileSelectorDelegate.this.postOnFileSelectedEvent(this.m_fileChooserEvent);
          this.m_fileChooserEvent = null;
        }
      }
      catch (MalformedURLException e) {
        e.printStackTrace();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
    }

    /**
     * Option 0 (OK) is held until the next selection change, so the server handler runs after the
     * new selection reaches the sink; any other option is posted at once.
     */
    public void actionPerformed(FileChooserEvent fce)
    {
      try
      {
        if (fce.getOption() == 0)
          this.m_fileChooserEvent = fce;
        else
          FileSelectorDelegate.this.postOnFileSelectedEvent(fce);
      }
      catch (MalformedURLException e) {
        e.printStackTrace();
      }
    }

    private void addSelectedFile(Vector selectedFiles, File file)
    {
      selectedFiles.addElement(new FileSelectorDelegate.FileImpl((FilesSelectedModel.SelectedFile)file));
    }
  }
}
