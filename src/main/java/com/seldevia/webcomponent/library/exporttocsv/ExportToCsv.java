/*
 * Exports the caller form's table data to a CSV file and makes the browser download it. onInit
 * requires the caller form to supply table data, stores it as the data provider and fills the
 * column selector with every column, all selected. onCommitChanges takes the columns still
 * selected, writes them with CSVFormatter to a temporary file in the server content location, then
 * registers that file for outgoing transfer and starts a client download. onInit must run first,
 * because the commit reads the provider it stores.
 */
package com.seldevia.webcomponent.library.exporttocsv;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.common.reporting.CSVFormatter;
import com.seldevia.web.common.reporting.ColumnInfo;
import com.seldevia.web.common.reporting.ITableDataProvider;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.contentxfer.http.HttpTransportManager;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.formext.component.Component;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ExportToCsv extends Component
{
    // Constants.
    public static final String CTRL_COL_SELECTOR     = "ctrlColSelector";

    private static final String MIME_TYPE            = "text/csv";
    private static final String FILE_EXTENSION       = ".csv";
    private static final String DEFAULT_CHAR_ENCODING = "UTF-8";

    // Member Variables.
    private ITableDataProvider m_tableDataProvider = null; 


    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);

        Form callerForm = getCallerForm();
        // A null caller form also fails this instanceof test, so the dialog cannot open without a
        // data provider.
        if (!(callerForm instanceof ITableDataProvider))
            throw new WrapperRuntimeException("Caller component does not support providing external data");
                    
        // Initialize member variable.
        m_tableDataProvider = (ITableDataProvider)callerForm;

        // Read metadata.
        List fullColInfo = m_tableDataProvider.getMetaData().getAllColumnInfo();
        
        MultiSelector ms = (MultiSelector)getControl(CTRL_COL_SELECTOR, MultiSelector.class);
        ms.setSize("10");

        // Get a list of selected columns from the grid.        
        List selectedInfo = new ArrayList();        
        for(int i = 0; i < fullColInfo.size(); i++)
        {
           ColumnInfo columnInfo = (ColumnInfo) fullColInfo.get(i);
           // Each selector item is a two-element array of name and label; onCommitChanges reads
           // index 0 back as the column name.
           String[] colInfo = new String[2];
           colInfo[0] = columnInfo.getName();
           colInfo[1] = columnInfo.getLabel();
           selectedInfo.add(colInfo);
        }
              
        ms.setSelectedItems(selectedInfo);
    }

    public boolean onCommitChanges()
    {
        OutputStreamWriter writer = null;
        try
        {
            //Get a list of selected columns from the dialog MultiSelector control.
            MultiSelector controlColSelected = (MultiSelector)getControl(CTRL_COL_SELECTOR, MultiSelector.class);
            List selectedList = controlColSelected.getSelectedItems();
            
            List columnInfos = new ArrayList();
            Iterator columns = selectedList.iterator();
            while (columns.hasNext())
            {
                String[] item = (String[])columns.next();
                // Only column names reach the formatter, in the order the selector returns its
                // selected items.
                columnInfos.add(item[0]);
            }
            
            CSVFormatter formatter = new CSVFormatter(m_tableDataProvider);
            // The quoted literals in the pattern insert the fixed dots, dash, "h." and "s" between
            // the date and time fields.
            String timestamp = (new SimpleDateFormat("yyyy'.'MM'.'dd'-'HHmm'h.'ss's'")).format(new Date());

            // Set up the temporary file that will be downloaded to the client.
            ContentTransferConfig config = ContentTransferConfig.getConfig();
            File tempDirectory = config.getServerContentLocation();
            // The whole name is passed as the prefix with an empty suffix, so the generated random
            // part comes after ".csv" and the file name does not end in the extension.
            File tempFile = File.createTempFile("mytempcsv_" + timestamp + FILE_EXTENSION, "", tempDirectory);
            try
            {
                FileOutputStream fout = new FileOutputStream(tempFile);
                String charEncoding = this.lookupString("characterencoding");
                // A missing or blank "characterencoding" setting falls back to UTF-8, and the same
                // encoding is passed to the formatter.
                if(charEncoding == null || charEncoding.trim().length() == 0)
                {
                    charEncoding = DEFAULT_CHAR_ENCODING;
                }
                writer = new OutputStreamWriter(fout, charEncoding);
                formatter.save(writer, columnInfos, charEncoding);
            }
            finally
            {
                // Closing the writer flushes buffered characters and closes the underlying file
                // stream before the file is handed to the transport manager.
                if (writer != null)
                {
                    writer.close();
                }
            }

            // Set up the file for downloading to the client.
            HttpTransportManager manager = HttpTransportManager.getManager();
            List contentIds = new ArrayList(1);
            // The name the client sees comes from the MSG_FILENAME string, not from the temporary
            // file's name.
            String fileName = getString("MSG_FILENAME") + FILE_EXTENSION;
            HttpTransportManager.Content content 
                    = new HttpTransportManager.Content(tempFile, fileName, MIME_TYPE, tempFile.getParent(), 
                    		2);
            contentIds.add(manager.addOutgoing(content));
            // The web application's context path is passed as the application name for the
            // download event.
            String appName = ((HttpServletRequest)getPageContext().getRequest()).getContextPath();
            manager.setClientDownloadEvent(contentIds, getTopForm(), appName); //sets up the client to download the file
            // The file is deleted only when the JVM exits, so exported files stay in the content
            // location until then.
            tempFile.deleteOnExit(); //ask the JVM to delete the file when it exits
            return true;
        }
        catch (IOException e)
        {
            // Any IOException from creating or writing the file becomes a runtime exception, so
            // the method returns true only after the download has been set up.
            throw new WrapperRuntimeException("Error creating csv file.", e);
        }
    }
}
