/*
 * A modal AWT dialog for browsing the local file system and picking files, folders or both. The
 * constructor builds the widgets in initComponents and then wires them in initEventHandlers. Each
 * handler works through the FileSystemModel held by the list: it replaces the model to change
 * directory, or changes it and sets it back to change the filter or whether files show. Selection
 * changes drive the OK button and the file name field. showDialog blocks on the modal show() and
 * returns the code stored by the OK, Cancel or window-close path, after which getSelectedFiles and
 * getDirectory read the list's state.
 */
package com.seldevia.web.applet.fileselector.awt.dialog;

import com.seldevia.web.applet.control.Graphical3DButton;
import com.seldevia.web.applet.control.GraphicalList;
import com.seldevia.web.applet.control.GraphicalListScrollPanel;
import com.seldevia.web.applet.control.IListDataModel;
import com.seldevia.web.applet.control.IListSelectionListener;
import com.seldevia.web.applet.control.IListSelectionModel;
import com.seldevia.web.applet.control.ListSelectionEvent;
import com.seldevia.web.applet.fileselector.FileListRowRenderer;
import com.seldevia.web.applet.fileselector.FileSystemModel;
import com.seldevia.web.applet.fileselector.WildcardFilenameAnyDirectoryFilter;
import com.seldevia.web.applet.fileselector.resource.ConfigManager;
import com.seldevia.web.applet.fileselector.resource.ImageManager;
import com.seldevia.web.applet.fileselector.resource.NlsManager;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;

public class FileChooser extends Dialog
{
    /**
     * The three selection modes accepted by setFileSelectionMode; any other value is rejected
     * there with an IllegalArgumentException.
     */
    public static final int FILES_ONLY = 0;
    public static final int DIRECTORIES_ONLY = 1;
    public static final int FILES_AND_DIRECTORIES = 2;
    /**
     * Result codes returned by showDialog.
     */
    public static final int CANCEL_OPTION = 1;
    public static final int APPROVE_OPTION = 0;
    public static final int ERROR_OPTION = -1;
    private Button m_cancelButton;
    private Button m_okButton;
    private Button m_setButton;
    private Choice m_wildcardChoice;
    private Graphical3DButton m_goUpButton;
    private GraphicalList m_fileList;
    private TextField m_fileNameTextField;
    private TextField m_lookInTextField;
    private Label m_fileNameLabel;
    /**
     * Starts as FILES_ONLY and changes only through setFileSelectionMode0. showFiles and the
     * selection listener read it.
     */
    private int m_fileSelectionMode;
    /**
     * Written only by the OK handler and handleCancelSelection. It starts as ERROR_OPTION and is
     * not reset between calls to showDialog.
     */
    private int m_returnValue;

    public FileChooser(Frame frame, String title)
    {
        // The true flag makes the dialog modal, which is what lets showDialog block until a button
        // hides it.
        super(frame, title, true);
        // The mode must be set before initComponents, because initComponents calls showFiles() to
        // build the first FileSystemModel. initEventHandlers must run after initComponents,
        // because the handlers attach to the fields assigned at the end of it.
        m_fileSelectionMode = FILES_ONLY;
        m_returnValue = ERROR_OPTION;
        initComponents();
        initEventHandlers();
    }

    /**
     * Lays out three areas with a BorderLayout: a look-in row with the up and set buttons to the
     * north, the file list in the center, and the name, type, OK and Cancel controls to the south.
     * The widgets are stored in fields only at the end.
     */
    protected void initComponents()
    {
        NlsManager nlsmanager = NlsManager.getDefaultManager();
        Panel topPanel = new Panel(new GridBagLayout());
        Panel lookInLabelPanel = new Panel();
        String lookInLabel = nlsmanager.getString("MSG_DLG_LOOK_IN_LBL");
        lookInLabelPanel.setLayout(new GridLayout(1, 0));
        lookInLabelPanel.add(new Label(lookInLabel));
        GridBagConstraints lookInLabelConstraints = new GridBagConstraints();
        lookInLabelConstraints.gridx = 0;
        lookInLabelConstraints.gridy = 0;
        lookInLabelConstraints.insets = new Insets(0, 5, 0, 0);
        topPanel.add(lookInLabelPanel, lookInLabelConstraints);
        TextField lookInField = new TextField();
        GridBagConstraints lookInConstraints = new GridBagConstraints();
        lookInConstraints.gridx = 1;
        lookInConstraints.gridy = 0;
        lookInConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Only the look-in text field gets horizontal weight, so it alone grows when the dialog is
        // widened.
        lookInConstraints.weightx = 1.0D;
        topPanel.add(lookInField, lookInConstraints);
        Panel navigationPanel = new Panel(new FlowLayout(FlowLayout.LEFT));
        Image image = ImageManager.getDefaultManager().getImage("IMG_UP_BUTTON");
        Graphical3DButton goUpButton = new Graphical3DButton(null, image);
        navigationPanel.add(goUpButton);
        Button setButton = new Button(nlsmanager.getString("MSG_DLG_SET_BUTTON"));
        navigationPanel.add(setButton);
        GridBagConstraints navigationConstraints = new GridBagConstraints();
        navigationConstraints.gridx = 2;
        navigationConstraints.gridy = 0;
        topPanel.add(navigationPanel, navigationConstraints);
        Panel listPanel = new Panel(new GridBagLayout());
        GraphicalListScrollPanel graphicallistscrollpanel = createListControlPanel();
        // m_fileList is the field getListControl returns, so every later handler reaches the list
        // through this assignment.
        GraphicalList graphicallist = m_fileList = graphicallistscrollpanel.getGraphicalList();
        graphicallist.setLayoutOrientation(GraphicalList.VERTICAL_WRAP);
        graphicallist.setBackground(Color.white);
        graphicallist.setForeground(Color.black);
        graphicallist.setRowRenderer(new FileListRowRenderer());
        // The first model is built without a directory or filter; setDirectory or the navigation
        // handlers replace it later.
        graphicallist.setDataModel(new FileSystemModel(showFiles()));
        ConfigManager configmanager = ConfigManager.getDefaultManager();
        Boolean multiSelect = configmanager.getValueAsBoolean("CFG_MLTSLCT_ON");
        // A missing or false CFG_MLTSLCT_ON gives SINGLE_SELECTION, and only an explicit true
        // gives MULTIPLE_SELECTION.
        graphicallist.getSelectionModel().setSelectionMode(multiSelect == null || !multiSelect.booleanValue() ? IListSelectionModel.SINGLE_SELECTION : IListSelectionModel.MULTIPLE_SELECTION);
        GridBagConstraints listConstraints = new GridBagConstraints();
        listConstraints.fill = GridBagConstraints.BOTH;
        listConstraints.weightx = 1.0D;
        listConstraints.weighty = 1.0D;
        listConstraints.insets = new Insets(0, 5, 5, 5);
        listPanel.add(graphicallistscrollpanel, listConstraints);
        Panel bottomPanel = new Panel(new GridBagLayout());
        Panel fieldsPanel = new Panel(new BorderLayout());
        Panel labelPanel = new Panel(new GridLayout(0, 1, 0, 2));
        labelPanel.add(m_fileNameLabel = new Label(nlsmanager.getString("MSG_DLG_FILE_NAME_LBL")));
        labelPanel.add(new Label(nlsmanager.getString("MSG_DLG_FILE_TYPE_LBL")));
        Panel inputPanel = new Panel(new GridBagLayout());
        TextField fileNameField = new TextField();
        GridBagConstraints fileNameConstraints = new GridBagConstraints();
        fileNameConstraints.gridx = 0;
        fileNameConstraints.gridy = 0;
        fileNameConstraints.fill = GridBagConstraints.HORIZONTAL;
        fileNameConstraints.weightx = 1.0D;
        fileNameConstraints.insets = new Insets(0, 2, 7, 10);
        inputPanel.add(fileNameField, fileNameConstraints);
        GridBagConstraints wildcardConstraints = new GridBagConstraints();
        wildcardConstraints.gridx = 0;
        wildcardConstraints.gridy = 1;
        wildcardConstraints.fill = GridBagConstraints.HORIZONTAL;
        wildcardConstraints.weightx = 1.0D;
        wildcardConstraints.insets = new Insets(0, 2, 5, 10);
        Choice wildcardChoice = new Choice();
        // Initially the only pattern in the choice. Patterns typed in the file name field are
        // added next to it.
        String defaultWildcard = "*.*";
        wildcardChoice.add(defaultWildcard);
        inputPanel.add(wildcardChoice, wildcardConstraints);
        Panel dialogButtonPanel = new Panel(new GridLayout(0, 1, 0, 5));
        Button okButton = new Button(nlsmanager.getString("MSG_DLG_OK_BUTTON"));
        // OK starts disabled. The selection listener enables it once any row stays selected, and
        // clearAllSelected disables it again.
        okButton.setEnabled(false);
        Button cancelButton = new Button(nlsmanager.getString("MSG_DLG_CANCEL_BUTTON"));
        dialogButtonPanel.add(okButton);
        dialogButtonPanel.add(cancelButton);
        fieldsPanel.add(labelPanel, "West");
        fieldsPanel.add(inputPanel, "Center");
        fieldsPanel.add(dialogButtonPanel, "East");
        GridBagConstraints fieldsConstraints = new GridBagConstraints();
        fieldsConstraints.gridx = 0;
        fieldsConstraints.gridy = 1;
        fieldsConstraints.fill = GridBagConstraints.HORIZONTAL;
        fieldsConstraints.weightx = 1.0D;
        fieldsConstraints.insets = new Insets(5, 5, 5, 5);
        bottomPanel.add(fieldsPanel, fieldsConstraints);
        setLayout(new BorderLayout());
        add(topPanel, "North");
        add(listPanel, "Center");
        add(bottomPanel, "South");
        m_lookInTextField = lookInField;
        m_fileNameTextField = fileNameField;
        m_wildcardChoice = wildcardChoice;
        m_goUpButton = goUpButton;
        m_setButton = setButton;
        m_okButton = okButton;
        m_cancelButton = cancelButton;
    }

    protected void initEventHandlers()
    {
        initFileListEventHandlers();
        initUpButtonEventHandlers();
        initSetButtonEventHandlers();
        initLookInTextFieldEventHandlers();
        initOKButtonEventHandlers();
        initCancelButtonEventHandlers();
        initFileNameEventHandlers();
        initWildcardChoiceEventHandlers();
        initWindowEventHandlers();
    }

    /**
     * Hook for subclasses to supply a different scroll panel. It is called from initComponents
     * while the constructor is still running.
     */
    protected GraphicalListScrollPanel createListControlPanel()
    {
        return new GraphicalListScrollPanel();
    }

    protected GraphicalList getListControl()
    {
        return m_fileList;
    }

    public void setFileSelectionMode(int mode)
    {
        // Repeating the current mode returns early, so the selection is not cleared. The initial
        // mode is FILES_ONLY, so setting FILES_ONLY on a fresh dialog does nothing.
        if (m_fileSelectionMode == mode)
            return;
        // Every valid mode first updates the model and clears the selection through
        // setFileSelectionMode0. Only DIRECTORIES_ONLY switches the label to the folder-name text.
        switch (mode)
        {
        case FILES_ONLY:
            setFileSelectionMode0(mode);
            m_fileNameLabel.setText(NlsManager.getDefaultManager().getString("MSG_DLG_FILE_NAME_LBL"));
            break;

        case DIRECTORIES_ONLY:
            setFileSelectionMode0(mode);
            m_fileNameLabel.setText(NlsManager.getDefaultManager().getString("MSG_DLG_FOLDER_NAME_LBL"));
            break;

        case FILES_AND_DIRECTORIES:
            setFileSelectionMode0(mode);
            m_fileNameLabel.setText(NlsManager.getDefaultManager().getString("MSG_DLG_FILE_NAME_LBL"));
            break;

        default:
            throw new IllegalArgumentException("Incorrect Mode for Dialog: " + mode);
        }
    }

    /**
     * Changes the existing model's showFiles flag in place and sets the same model back on the
     * list, the same pattern setFileNameFilter uses. Clearing the selection also disables OK,
     * since the previously selected rows may now be hidden.
     */
    private void setFileSelectionMode0(int mode)
    {
        m_fileSelectionMode = mode;
        FileSystemModel filesystemmodel = (FileSystemModel)getListControl().getDataModel();
        filesystemmodel.setShowFiles(showFiles());
        getListControl().setDataModel(filesystemmodel);
        clearAllSelected();
    }

    public int getFileSelectionMode()
    {
        return m_fileSelectionMode;
    }

    /**
     * True for FILES_ONLY and FILES_AND_DIRECTORIES, so files are hidden only when selecting
     * directories.
     */
    private boolean showFiles()
    {
        return getFileSelectionMode() != DIRECTORIES_ONLY;
    }

    protected void initFileListEventHandlers()
    {
        // The list's action command carries the activated row as text. A non-numeric command is
        // ignored. Activating a directory opens it; activating a file does nothing here.
        getListControl().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                GraphicalList graphicallist = (GraphicalList)actionevent.getSource();
                int row = -1;
                try
                {
                    int parsedRow = Integer.parseInt(actionevent.getActionCommand());
                    row = parsedRow;
                }
                catch (NumberFormatException numberformatexception)
                {
                    return;
                }
                FileSystemModel filesystemmodel = (FileSystemModel)getListControl().getDataModel();
                File file = (File)filesystemmodel.getElementAt(row);
                if (file.isDirectory())
                {
                    // The new model keeps the current filter and file visibility, so changing
                    // directory does not reset the chosen pattern.
                    graphicallist.setDataModel(new FileSystemModel(file, filesystemmodel.getFilenameFilter(), filesystemmodel.isShowFiles()));
                    clearAllSelected();
                    updateAfterChangeDirectory();
                }
            }
        });
        // Runs on every selection change. It drops wrong-kind rows, updates the OK button and
        // fills the file name field from what remains selected.
        getListControl().addListSelectionListener(new IListSelectionListener() {

            public void valueChanged(ListSelectionEvent listselectionevent)
            {
                int mode = getFileSelectionMode();
                IListSelectionModel ilistselectionmodel = getListControl().getSelectionModel();
                // In a single-type mode, rows of the wrong kind within the event's changed range
                // are deselected right away. For example, in FILES_ONLY with rows 2 to 4 selected
                // and row 3 a directory, rows 2 and 4 stay selected.
                if (mode != FILES_AND_DIRECTORIES)
                {
                    IListDataModel ilistdatamodel = getListControl().getDataModel();
                    for (int j = listselectionevent.getFirstSelectionIndex(); j <= listselectionevent.getLastSelectionIndex(); j++)
                    {
                        boolean directory = ((File)ilistdatamodel.getElementAt(j)).isDirectory();
                        if (mode == FILES_ONLY && directory)
                            ilistselectionmodel.clearSelected(j);
                        else
                        if (mode == DIRECTORIES_ONLY && !directory)
                            ilistselectionmodel.clearSelected(j);
                    }

                }
                // OK is enabled only when at least one row survives the filtering above.
                m_okButton.setEnabled(ilistselectionmodel.isAnySelected());
                FileSystemModel filesystemmodel = (FileSystemModel)getListControl().getDataModel();
                int selected[] = getListControl().getSelectionModel().getAllSelected();
                // With nothing selected the name field keeps its text. One selection shows the
                // bare name. Several selections show each name quoted and space separated, so
                // a.txt and b.txt become "a.txt" "b.txt".
                if (selected != null && selected.length > 0)
                    if (selected.length == 1)
                    {
                        String fileName = ((File)filesystemmodel.getElementAt(selected[0])).getName();
                        m_fileNameTextField.setText(fileName);
                    } else
                    {
                        // 15 characters per name is only the starting capacity; the buffer grows
                        // as needed.
                        StringBuffer stringbuffer = new StringBuffer(selected.length * 15);
                        for (int k = 0; k < selected.length; k++)
                        {
                            String fileName = ((File)filesystemmodel.getElementAt(selected[k])).getName();
                            stringbuffer.append('"').append(fileName).append("\" ");
                        }

                        // drop the trailing separator space
                        stringbuffer.setLength(stringbuffer.length() - 1);
                        m_fileNameTextField.setText(stringbuffer.toString());
                    }
            }
        });
    }

    protected void initUpButtonEventHandlers()
    {
        // Moves up only when the model has a parent. updateAfterChangeDirectory still runs at the
        // top, which rewrites the look-in field and clears the name field.
        m_goUpButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                FileSystemModel filesystemmodel = (FileSystemModel)getListControl().getDataModel();
                if (filesystemmodel.getParent() != null)
                {
                    clearAllSelected();
                    getListControl().setDataModel(filesystemmodel.getParentModel());
                }
                updateAfterChangeDirectory();
            }
        });
    }

    protected void initSetButtonEventHandlers()
    {
        // The Set button and pressing Enter in the look-in field share
        // handleSetNewDirectoryLocation.
        m_setButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                handleSetNewDirectoryLocation();
            }
        });
    }

    protected void initLookInTextFieldEventHandlers()
    {
        m_lookInTextField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                handleSetNewDirectoryLocation();
            }
        });
    }

    protected void initOKButtonEventHandlers()
    {
        m_okButton.addActionListener(new ActionListener() {

            // The selection is left in place so that the caller can read it with getSelectedFiles
            // after showDialog returns. Hiding the dialog is what lets the blocked showDialog
            // return.
            public void actionPerformed(ActionEvent actionevent)
            {
                m_returnValue = APPROVE_OPTION;
                setVisible(false);
            }
        });
    }

    protected void initCancelButtonEventHandlers()
    {
        m_cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                handleCancelSelection();
            }
        });
    }

    /**
     * Pressing Enter in the name field applies its text as a filter only when isWildcard accepts
     * it. The pattern is added to the choice once, selected, and the selection is cleared because
     * rows may disappear. Other text is ignored here.
     */
    protected void initFileNameEventHandlers()
    {
        m_fileNameTextField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionevent)
            {
                String text = m_fileNameTextField.getText();
                if (isWildcard(text))
                {
                    if (!choiceContains(m_wildcardChoice, text))
                        m_wildcardChoice.add(text);
                    m_wildcardChoice.select(text);
                    setFileNameFilter(new WildcardFilenameAnyDirectoryFilter(text));
                    clearAllSelected();
                }
            }
        });
    }

    /**
     * Exact, case-sensitive comparison against each item; "*.TXT" and "*.txt" count as different
     * entries.
     */
    private boolean choiceContains(Choice choice, String item)
    {
        int itemCount = choice.getItemCount();
        for (int j = 0; j < itemCount; j++)
            if (choice.getItem(j).equals(item))
                return true;

        return false;
    }

    /**
     * Null or blank text is rejected. Text containing '*' is accepted even with spaces. Text
     * without '*' is accepted only if it has no whitespace, so "*.txt" and "a.txt" pass while "my
     * file" fails.
     */
    private boolean isWildcard(String text)
    {
        String trimmed = text;
        if (trimmed == null)
            return false;
        trimmed = trimmed.trim();
        int length;
        if ((length = trimmed.length()) == 0)
            return false;
        if (trimmed.indexOf('*') == -1)
        {
            for (int j = 0; j < length; j++)
                if (Character.isWhitespace(trimmed.charAt(j)))
                    return false;

        }
        return true;
    }

    protected void initWildcardChoiceEventHandlers()
    {
        m_wildcardChoice.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent itemevent)
            {
                // Only ItemEvent.SELECTED counts, so deselection events are ignored. Picking a
                // pattern clears the typed name.
                if (itemevent.getStateChange() == ItemEvent.SELECTED)
                {
                    String pattern = itemevent.getItem().toString();
                    // Unlike the name-field path, choosing a pattern here does not clear the list
                    // selection.
                    setFileNameFilter(new WildcardFilenameAnyDirectoryFilter(pattern));
                    m_fileNameTextField.setText("");
                }
            }
        });
    }

    /**
     * Closing the window takes the same path as Cancel, so showDialog returns CANCEL_OPTION
     * instead of keeping an older value.
     */
    protected void initWindowEventHandlers()
    {
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent windowevent)
            {
                handleCancelSelection();
            }
        });
    }

    /**
     * Shows the model's getParent() as an absolute path, or an empty string when there is none. It
     * also clears the name field, since a name from the previous directory no longer applies.
     */
    protected void updateAfterChangeDirectory()
    {
        File file = ((FileSystemModel)getListControl().getDataModel()).getParent();
        String path = file == null ? "" : file.getAbsolutePath();
        m_lookInTextField.setText(path);
        m_fileNameTextField.setText("");
    }

    /**
     * Empty text, a missing path or a path that is not a directory leaves the model unchanged.
     * updateAfterChangeDirectory still runs, so the look-in field is reset to the current
     * directory and the typed text is discarded.
     */
    protected void handleSetNewDirectoryLocation()
    {
        String path = m_lookInTextField.getText();
        if (path != null && path.length() > 0)
        {
            File file = new File(path);
            if (file.exists() && file.isDirectory())
            {
                FileSystemModel filesystemmodel = (FileSystemModel)getListControl().getDataModel();
                // As when opening a directory from the list, the filter and file visibility carry
                // over to the new model.
                FileSystemModel newModel = new FileSystemModel(file, filesystemmodel.getFilenameFilter(), filesystemmodel.isShowFiles());
                getListControl().setDataModel(newModel);
            }
        }
        updateAfterChangeDirectory();
    }

    /**
     * Sets the result before hiding so that showDialog, which resumes on hide, reads
     * CANCEL_OPTION. Clearing the selection afterwards leaves nothing selected for a later
     * getSelectedFiles call and disables OK.
     */
    protected void handleCancelSelection()
    {
        m_returnValue = CANCEL_OPTION;
        setVisible(false);
        clearAllSelected();
    }

    /**
     * Changes the current model's filter in place and sets the same model back on the list; the
     * directory stays the same. Callers decide whether to clear the selection.
     */
    public void setFileNameFilter(FilenameFilter filenamefilter)
    {
        FileSystemModel filesystemmodel = (FileSystemModel)getListControl().getDataModel();
        filesystemmodel.setFilenameFilter(filenamefilter);
        getListControl().setDataModel(filesystemmodel);
    }

    /**
     * Returns null rather than an empty array when nothing is selected. Otherwise the files follow
     * the order of getAllSelected.
     */
    public File[] getSelectedFiles()
    {
        File files[] = null;
        int selected[] = getListControl().getSelectionModel().getAllSelected();
        if (selected != null && selected.length > 0)
        {
            FileSystemModel filesystemmodel = (FileSystemModel)getListControl().getDataModel();
            files = new File[selected.length];
            for (int i = 0; i < selected.length; i++)
                files[i] = (File)filesystemmodel.getElementAt(selected[i]);

        }
        return files;
    }

    /**
     * Takes the first of getSelectedFiles, or null when that gives null or an empty array.
     */
    public File getSelectedFile()
    {
        File files[] = getSelectedFiles();
        if (files == null || files.length == 0)
            return null;
        else
            return files[0];
    }

    /**
     * The directory the list currently shows, as reported by the model's getParent(); the look-in
     * field displays the same value.
     */
    public File getDirectory()
    {
        FileSystemModel filesystemmodel = (FileSystemModel)getListControl().getDataModel();
        return filesystemmodel.getParent();
    }

    public void setDirectory(File file)
    {
        // This two-argument model is built without passing the current filter, unlike the
        // navigation handlers, which copy it over.
        getListControl().setDataModel(new FileSystemModel(file, showFiles()));
        updateAfterChangeDirectory();
    }

    /**
     * Because the dialog is modal, show() returns only after OK, Cancel or window closing hides
     * it, and each of those has already stored m_returnValue.
     */
    public int showDialog()
    {
        show();
        return m_returnValue;
    }

    /**
     * Every internal path that empties the selection goes through here, so the OK button is
     * disabled together with the clear.
     */
    private void clearAllSelected()
    {
        getListControl().getSelectionModel().clearAllSelected();
        m_okButton.setEnabled(false);
    }
}
