// Stand-in for the collaboration service library: reads comma separated records to import into a data table.
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.collaboration.IDataTableImport;
import com.seldevia.services.impl.AbstractService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The first record names the columns. Fields may be quoted with double quotes (a doubled quote inside).
 */
public class CsvImport extends AbstractService implements IDataTableImport
{
    private List<String> m_header;
    private final List<List<String>> m_records = new ArrayList<List<String>>();

    public void open(InputStream in) throws DfException
    {
        m_records.clear();
        try
        {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            try
            {
                String line;
                StringBuilder pending = null;
                while ((line = r.readLine()) != null)
                {
                    String text = (pending == null) ? line : pending.append('\n').append(line).toString();
                    if (quotesOpen(text))
                    {
                        pending = new StringBuilder(text);
                        continue;
                    }
                    pending = null;
                    if (text.trim().length() == 0)
                        continue;
                    List<String> fields = parse(text);
                    if (m_header == null)
                        m_header = fields;
                    else
                        m_records.add(fields);
                }
            }
            finally
            {
                r.close();
            }
        }
        catch (IOException e)
        {
            throw new DfException("Cannot read the import: " + e.getMessage(), e);
        }
        if (m_header == null)
            throw new DfException("DMC_DATATABLE_E_COLUMN_NOT_FOUND", "The import names no columns");
    }

    private static boolean quotesOpen(String text)
    {
        int n = 0;
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) == '"')
                n++;
        }
        return n % 2 != 0;
    }

    static List<String> parse(String line)
    {
        List<String> out = new ArrayList<String>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++)
        {
            char c = line.charAt(i);
            if (quoted)
            {
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"')
                {
                    cur.append('"');
                    i++;
                }
                else if (c == '"')
                    quoted = false;
                else
                    cur.append(c);
            }
            else if (c == '"')
                quoted = true;
            else if (c == ',')
            {
                out.add(cur.toString());
                cur.setLength(0);
            }
            else
                cur.append(c);
        }
        out.add(cur.toString());
        return out;
    }

    List<String> header()
    {
        return m_header;
    }

    List<List<String>> records()
    {
        return m_records;
    }
}
