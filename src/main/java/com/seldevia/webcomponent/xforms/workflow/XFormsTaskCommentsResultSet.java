/*
 * Presents the notes of a task-comments control as a forward-only, read-only JDBC ResultSet, so
 * that code expecting rows and columns can list them. The constructor takes the note list and its
 * size once. Each call to next advances a zero-based index and, while that index is below the
 * stored count, readRow copies the current note into a shared map keyed by six fixed column names.
 * getObject(int) maps a one-based column position to one of those names and returns the map entry,
 * and getMetaData reports the same names through an inner metadata class. Creation dates pass
 * through formatDate, which parses them with Castor's DateTime and renders a short,
 * locale-specific date and time, or an empty string when parsing fails. Apart from next,
 * getObject(int), getMetaData, close, unwrap and isWrapperFor, every ResultSet method here throws
 * at once.
 */
package com.seldevia.webcomponent.xforms.workflow;

import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.xforms.engine.chiba.TaskCommentsControl;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.exolab.castor.types.DateTime;

/**
 * Implements ResultSet with methods that declare no SQLException, so failures surface as unchecked
 * exceptions or errors; code that catches only SQLException will not intercept them. No field is
 * transient, so the note list and the task note reference are part of the serialized form.
 */
public class XFormsTaskCommentsResultSet implements ResultSet, Serializable
{
// INSTANCE VARIABLES

    /**
     *  Column names of the result set.
     */
    protected String[] m_columnNames;

    /**
     * Column values for the current row.
     */
    private HashMap m_rowMap;
	/**
	 * Task note passed to the constructor; m_notes is taken from it once, at construction.
	 */
	private TaskCommentsControl.TaskNote m_taskNote;
	/**
	 * readRow casts each element to TaskCommentsControl.Note, so an element of any other type
	 * fails with ClassCastException when its row is read.
	 */
	private List m_notes;
    /**
     * Row count captured once in the constructor; next compares the index against this stored
     * value rather than asking the list again, so a later change in the list's size is not seen by
     * next.
     */
    private int m_iNoteCount;

    /**
     * Zero based index into the current data row.
     */
    private int m_iNoteIndex = -1;
    private NlsResourceClass m_nlsclass;


// CONSTANTS

	/**
     * Predefined column names.
     */
    private static final String[] s_columnNames =
    {
        "text", "author", "date", "persistence", "index", "flag"
    };

// CONSTRUCTORS

    public XFormsTaskCommentsResultSet(TaskCommentsControl.TaskNote taskNotes) {

		// A null task note is rejected here, at construction, with a runtime wrapper around
		// NullPointerException, rather than failing later at the first next call.
		if (taskNotes == null)
          throw new WrapperRuntimeException(new NullPointerException());

		m_taskNote = taskNotes;

		// Only the task note itself is checked; if getNotes returned null, m_notes.size() below
		// would throw a plain NullPointerException.
		m_notes = m_taskNote.getNotes();
        
		// Every instance shares the one static column-name array, and m_columnNames is protected;
		// writing into it would change the column mapping and metadata of all result sets of this
		// class.
		m_columnNames = s_columnNames;
        // Sizes the map for six columns: (6 + 1) / 0.75 is about 9.33, truncated to 9, which
        // HashMap rounds up to a table of 16 with a resize threshold of 12, so the six entries
        // written by readRow never cause a rehash.
        m_rowMap = new HashMap((int)((m_columnNames.length + 1)/0.75F));
        // An empty list gives a count of 0, so the first next call returns false and readRow is
        // never run.
        m_iNoteCount = m_notes.size();
    }


// PUBLIC METHODS

    /**
     *  Advance the cursor to the next row.  Constructed (empty) result set starts
     *  at before-first-row pointer;  the first call to next() positions result
     *  set at the first row.
     */
    public boolean next()
    {
    	boolean bHasNext;

        // Incrementing before the test moves the index from its initial -1 to 0 on the first call;
        // with three notes the calls return true, true, true, then false, and each later call
        // keeps raising the index and returning false.
        ++m_iNoteIndex;
        bHasNext = m_iNoteIndex < m_iNoteCount;
        // At the end of the data readRow is skipped, so m_rowMap keeps the last note's values and
        // getObject still returns them after next has returned false.
        if (bHasNext)
        {
            try
            {
            	// All six map entries are overwritten in place on every call, so no value from the
            	// previous row can survive into the current one.
            	readRow();			
            }
            catch (DfException e)
            {
              // DfException is checked and next declares nothing, so it is rethrown inside
              // WrapperRuntimeException; the index has already advanced, so calling next again
              // moves on to the following note.
              throw new WrapperRuntimeException(e);
            }
        }
        return bHasNext;
    }

    /**
     * Closes ResultSet. Subclasses must override if resource deallocation is required.
     * Default implementation is a no-op.
     */
    public void close()
    {
    }

    /**
     * Retrieve datum at indicated column as an Object.
     *  Implements JDBC method with same name.
     */
    public Object getObject(int columnIndex)
    {
        // Positions are one-based as in JDBC: 1 gives "text", 3 gives "date", 5 gives "index", 6
        // gives "flag"; 0 or 7 throws ArrayIndexOutOfBoundsException. Before the first next call
        // the map is empty, so any valid position returns null.
        String columnName = m_columnNames[columnIndex - 1];
        // date, persistence, index and flag are Strings put by readRow; text and author hold
        // whatever the note's getters return.
        return m_rowMap.get(columnName);
    }

    /**
     *  Accessor method return ResultSetMetaData object instance.
     */
    public ResultSetMetaData getMetaData()
    {
        // A new metadata object is built on each call; as a non-static inner class it reads this
        // result set's m_columnNames, so it reports the same six names in the same order getObject
        // uses.
        return new StringArrayResultSetMetaData();
    }

	/**
	 * Turns a stored creation-date string into display text for the date column; readRow calls it
	 * once per row.
	 */
	private String formatDate(String date)
	{
		// Null, empty and unparsable input all leave this empty string as the result, and
		// DateFormat.format returns a String, so the date column is never null.
		String formatDate = "";
		Date parsedDate = null;

		if (date != null && date.length() >0)
		{
			// Castor's DateTime constructor throws ParseException for a string it cannot read as a
			// date-time, and the empty catch below turns that into the "" result; runtime
			// exceptions are not caught and propagate out through readRow and next.
			try
			{
				
				if (date.indexOf('T') > 0)
					parsedDate = (new DateTime(date)).toDate();
				else
					parsedDate = (new DateTime(date)).toDate();
				
				// SHORT style for both date and time gives the terse form of LocaleService's
				// locale, with hours and minutes but no seconds; a new formatter is created on
				// every call rather than cached.
				DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, LocaleService.getLocale());
				formatDate = dateFormat.format(parsedDate);
			}
			catch (ParseException pe)
			{
				
			}
		}

		return formatDate;
	}

    /**
     *  Loads the m_rowMap with data from current row of cursor.
     */
    private void readRow() throws DfException
    {
			// m_iNoteIndex must already lie in 0 to count minus 1; next guarantees this by testing
			// the index before calling here.
			m_rowMap.put("text", ((TaskCommentsControl.Note)m_notes.get(m_iNoteIndex)).getText());
			m_rowMap.put("author", ((TaskCommentsControl.Note)m_notes.get(m_iNoteIndex)).getWriter());

			// The raw creation date is replaced by its display form, so getObject(3) returns
			// formatted text, or "" when the stored value is missing or unreadable.
			String date = formatDate(((TaskCommentsControl.Note)m_notes.get(m_iNoteIndex)).getCreationDate());

			m_rowMap.put("date", date);
			// persistence and flag are fixed for every row, "true" and "0", and do not come from
			// the note.
			m_rowMap.put("persistence", "true");
			m_rowMap.put("flag", "0");
			// The zero-based list position is stored as text: the first note reads "0", the third
			// "2", one less than the one-based JDBC row number.
			m_rowMap.put("index", String.valueOf(m_iNoteIndex));			
    }

    /**
     *  Unsupported ResultSet method.
     */
    public boolean absolute(int row)
    {
        // Every positioning method (absolute, relative, first, last, previous, beforeFirst,
        // afterLast and the two moveTo calls) throws, so the cursor moves only forward through
        // next, and reading the notes twice needs a new XFormsTaskCommentsResultSet.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public void afterLast()
    {
        // The exception is an unchecked WrapperRuntimeException whose cause is
        // NotImplementedError, a subclass of AbstractMethodError, so code that inspects the cause
        // finds an Error rather than an Exception.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public void beforeFirst()
    {
        // A consumer that makes two passes, for example counting rows first and then reading them,
        // fails here; the row count is known only after iterating to the end.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public void cancelRowUpdates()
    {
        // cancelRowUpdates and the other row-editing calls throw; row values are rebuilt from the
        // notes on each next and nothing is written back through this class.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public void clearWarnings()
    {
        // clearWarnings throws instead of acting as a harmless reset, so generic code that
        // routinely clears warnings must skip it for this class.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public void deleteRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public int findColumn(String p_columnLabel)
    {
        // Name lookup is refused and every label-taking getter throws, so a column is reached only
        // by its one-based position in text, author, date, persistence, index, flag, or through
        // getMetaData().getColumnName.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public boolean first()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public Array getArray(int columnIndex)
    {
        // Typed getters throw for every type, by index and by label; getObject(int) is the one
        // method that returns a value.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public Array getArray(String colName)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public InputStream getAsciiStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public InputStream getAsciiStream(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public BigDecimal getBigDecimal(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public BigDecimal getBigDecimal(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public BigDecimal getBigDecimal(String p_columnLabel, int scale)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public InputStream getBinaryStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public InputStream getBinaryStream(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public Blob getBlob(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public Blob getBlob(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public boolean getBoolean(int columnIndex)
    {
        // persistence holds the text "true" but getBoolean throws; read it with getObject(4) and
        // compare the string.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public boolean getBoolean(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public byte getByte(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public byte getByte(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public byte[] getBytes(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public byte[] getBytes(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public Reader getCharacterStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public Reader getCharacterStream(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public Clob getClob(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public Clob getClob(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public int getConcurrency()
    {
        // Concurrency and type queries throw rather than reporting read-only or forward-only, so
        // frameworks that probe them before iterating fail at that point.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public String getCursorName()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public java.sql.Date getDate(int columnIndex)
    {
        // The date column is stored as already formatted text and getDate throws; read it as a
        // String with getObject(3).
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public java.sql.Date getDate(int columnIndex, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public java.sql.Date getDate(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public java.sql.Date getDate(String p_columnLabel, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public double getDouble(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public double getDouble(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public int getFetchDirection()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public int getFetchSize()
    {
        // Fetch-size queries throw; next walks the note list one element at a time with no
        // fetching to tune.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public float getFloat(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public float getFloat(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public int getInt(int columnIndex)
    {
        // The index column is text such as "2" and getInt throws; parse getObject(5) with
        // Integer.parseInt when a number is needed, and flag's "0" can be parsed the same way.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public int getInt(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public long getLong(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public long getLong(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public Object getObject(int colIndex, Map typeMap)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public Object getObject(String p_columnLabel)
    {
        // This label form throws even for the six known names such as "author"; only positional
        // getObject(int) returns data.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public Object getObject(String p_columnLabel, Map map)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public Ref getRef(int colIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public Ref getRef(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public int getRow()
    {
        // The row number is unavailable here; the zero-based "index" column, position 5, gives the
        // same position minus one.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public short getShort(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public short getShort(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public Statement getStatement()
    {
        // There is no Statement behind this result set; the method throws rather than returning
        // null.
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public String getString(int columnIndex)
    {
        // getString throws even though most values are strings; cast the result of getObject(int)
        // instead, for example (String) getObject(3) for the formatted date.
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public String getString(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public Time getTime(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public Time getTime(int colIndex, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public Time getTime(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public Time getTime(String p_columnLabel, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public Timestamp getTimestamp(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public Timestamp getTimestamp(int columnIndex, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public Timestamp getTimestamp(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public Timestamp getTimestamp(String p_columnLabel, Calendar cal)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public int getType()
    {
        // No result-set type is reported, though the cursor acts as forward-only because next is
        // the only motion that works.
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public InputStream getUnicodeStream(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public InputStream getUnicodeStream(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public URL getURL(int columnIndex)
    {
        // Unlike the methods above, this throws NotImplementedError itself, without the wrapper;
        // it is an Error, so catch blocks for RuntimeException or Exception do not intercept it.
        throw new NotImplementedError();
	}

    /**
     *  Unsupported ResultSet method.
     */
    public URL getURL(String p_columnLabel)
    {
        throw new NotImplementedError();
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateRef(int columnIndex, Ref x)
    {
        // updateRef, updateBlob, updateClob and updateArray, in both index and label forms, throw
        // the bare Error as well, so the same handling applies to them.
        throw new NotImplementedError();
	}
	
    /**
     *  Unsupported ResultSet method.
     */
    public void updateRef(String p_columnLabel, Ref x)
    {
        throw new NotImplementedError();
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateBlob(int columnIndex, Blob x)
    {
        throw new NotImplementedError();
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateBlob(String p_columnLabel, Blob x)
    {
        throw new NotImplementedError();
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateClob(int columnIndex, Clob x)
    {
        throw new NotImplementedError();
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateClob(String p_columnLabel, Clob x)
    {
        throw new NotImplementedError();
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateArray(int columnIndex, Array x)
    {
        throw new NotImplementedError();
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateArray(String p_columnLabel, Array x)
    {
        throw new NotImplementedError();
	}

    /**
     *  Unsupported ResultSet method.
     */
    public SQLWarning getWarnings()
    {
        // Even reading warnings throws instead of returning null, so JDBC helpers that check
        // warnings after iteration fail here.
        throw new WrapperRuntimeException(new NotImplementedError());
    }

    /**
     *  Unsupported ResultSet method.
     */
    public void insertRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public boolean isAfterLast()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public boolean isBeforeFirst()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public boolean isFirst()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public boolean isLast()
    {
        // isLast and the other position tests throw; the end of the data is detected only by next
        // returning false.
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public boolean last()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void moveToCurrentRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void moveToInsertRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public boolean previous()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void refreshRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public boolean relative(int pos)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public boolean rowDeleted()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public boolean rowInserted()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public boolean rowUpdated()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void setFetchDirection(int rows)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void setFetchSize(int rows)
    {
        // setFetchSize throws instead of ignoring the hint, so callers must not pass fetch hints
        // to this result set.
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateAsciiStream(int columnIndex, InputStream x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateAsciiStream(String p_columnLabel, InputStream x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateBigDecimal(int columnIndex, BigDecimal x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateBigDecimal(String p_columnLabel, BigDecimal x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateBinaryStream(int columnIndex, InputStream x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateBinaryStream(String p_columnLabel, InputStream x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateBoolean(int columnIndex, boolean x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateBoolean(String p_columnLabel, boolean x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateByte(int columnIndex, byte x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateByte(String p_columnLabel, byte x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateBytes(int columnIndex, byte[] x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateBytes(String p_columnLabel, byte[] x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateCharacterStream(int columnIndex, Reader x, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateCharacterStream(String p_columnLabel, Reader reader, int length)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateDate(int columnIndex, java.sql.Date x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateDate(String p_columnLabel, java.sql.Date x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateDouble(int columnIndex, double x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateDouble(String p_columnLabel, double x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateFloat(int columnIndex, float x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateFloat(String p_columnLabel, float x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateInt(int columnIndex, int x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateInt(String p_columnLabel, int x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateLong(int columnIndex, long x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateLong(String p_columnLabel, long x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateNull(int columnIndex)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateNull(String p_columnLabel)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateObject(int columnIndex, Object x)
    {
        // Each update method throws; row values change only when next reloads m_rowMap from the
        // notes.
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateObject(int columnIndex, Object x, int scale)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateObject(String p_columnLabel, Object x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateObject(String p_columnLabel, Object x, int scale)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateRow()
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateShort(int columnIndex, short x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateShort(String p_columnLabel, short x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateString(int columnIndex, String x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateString(String p_columnLabel, String x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateTime(int columnIndex, Time x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateTime(String p_columnLabel, Time x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateTimestamp(int columnIndex, Timestamp x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public void updateTimestamp(String p_columnLabel, Timestamp x)
    {
        throw new WrapperRuntimeException(new NotImplementedError());
	}

    /**
     *  Unsupported ResultSet method.
     */
    public boolean wasNull()
    {
        // wasNull throws; test getObject's return value for null directly. Before the first next
        // call every column reads null because the map is still empty.
        throw new WrapperRuntimeException(new NotImplementedError());
	}


// INNER CLASSES

	/**
	 *  Marks a method as unimplemented.
	 */
	private static class NotImplementedError extends AbstractMethodError { public
	  NotImplementedError() { super("Method not implemented"); } }

    /**
     * Implementation class sufficient to support local processing.
     * Supports only limited number of methods most likely to be used.
     */
    private class StringArrayResultSetMetaData implements ResultSetMetaData
    {
    	/**
    	 * Returns 6, the length of the shared column-name array, however many notes there are.
    	 */
    	public int getColumnCount() {
           return m_columnNames.length;
        }

        public String getColumnName(int columnNo) {

           String colName = null;
           // Out-of-range positions give null instead of throwing, unlike the outer
           // getObject(int): getColumnName(0) and getColumnName(7) both return null,
           // getColumnName(2) returns "author".
           if ((columnNo > 0) && (columnNo <= m_columnNames.length)) {
               colName = m_columnNames[columnNo - 1];
           }
           return colName;
        }

        /**
         * The other metadata queries throw the same wrapped NotImplementedError as the outer
         * class; code that reads names through getColumnLabel fails here and must use
         * getColumnName, and no column types can be read.
         */
        public String getCatalogName(int column)      { throw new WrapperRuntimeException(new NotImplementedError());}
        public String getColumnClassName(int column)  { throw new WrapperRuntimeException(new NotImplementedError());}
        public int    getColumnDisplaySize(int column){ throw new WrapperRuntimeException(new NotImplementedError());}
        public String getColumnLabel(int column)      { throw new WrapperRuntimeException(new NotImplementedError());}
        public int    getColumnType(int column)       { throw new WrapperRuntimeException(new NotImplementedError());}
        public String getColumnTypeName(int column)   { throw new WrapperRuntimeException(new NotImplementedError());}
        public int    getPrecision(int column)        { throw new WrapperRuntimeException(new NotImplementedError());}
        public int    getScale(int column)            { throw new WrapperRuntimeException(new NotImplementedError());}
        public String getSchemaName(int column)       { throw new WrapperRuntimeException(new NotImplementedError());}
        public String getTableName(int column)        { throw new WrapperRuntimeException(new NotImplementedError());}
        public boolean isAutoIncrement(int column)    { throw new WrapperRuntimeException(new NotImplementedError());}
        public boolean isCaseSensitive(int column)    { throw new WrapperRuntimeException(new NotImplementedError());}
        public boolean isCurrency(int column)         { throw new WrapperRuntimeException(new NotImplementedError());}
        public boolean isDefinitelyWritable(int column){throw new WrapperRuntimeException(new NotImplementedError());}
        public int     isNullable(int column)         { throw new WrapperRuntimeException(new NotImplementedError());}
        public boolean isReadOnly(int column)         { throw new WrapperRuntimeException(new NotImplementedError());}
        public boolean isSearchable(int column)       { throw new WrapperRuntimeException(new NotImplementedError());}
        public boolean isSigned(int column)           { throw new WrapperRuntimeException(new NotImplementedError());}
        public boolean isWritable(int column)         { throw new WrapperRuntimeException(new NotImplementedError());}

      /**
       * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
       */
      public <T> T unwrap(Class<T> iface)
      {
        // Succeeds only for a type this metadata object is an instance of, such as
        // ResultSetMetaData; any other type throws UnsupportedOperationException rather than the
        // SQLException the interface declares.
        if (iface.isInstance(this))
          return iface.cast(this);
        throw new UnsupportedOperationException();
      }

      public boolean isWrapperFor(Class<?> iface)
      {
        // Reports true for exactly the types unwrap accepts, so it can guard an unwrap call.
        return iface.isInstance(this);
      }
    }

  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */
  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // From here on the methods throw UnsupportedOperationException, a RuntimeException, instead of
    // the wrapped or bare NotImplementedError used above, so a caller handling one kind must also
    // handle the others.
    throw new UnsupportedOperationException();
  }

  public <T> T getObject(int columnIndex, Class<T> type)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * The long-length and no-length stream overloads all throw without reading their stream or
   * reader, so the caller keeps ownership of that argument and must close it.
   */
  public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.RowId getRowId(String columnLabel)
  {
    // No row identifiers exist; the "index" column, the note's list position, is the only per-row
    // key.
    throw new UnsupportedOperationException();
  }

  public java.sql.RowId getRowId(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public void updateRowId(int columnIndex, java.sql.RowId x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateRowId(String columnLabel, java.sql.RowId x)
  {
    throw new UnsupportedOperationException();
  }

  public int getHoldability()
  {
    throw new UnsupportedOperationException();
  }

  public boolean isClosed()
  {
    // isClosed throws even after close, which does nothing; state cannot be tested this way, and
    // an instance on which close was called still answers next and getObject.
    throw new UnsupportedOperationException();
  }

  public void updateNString(String columnLabel, String x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNString(int columnIndex, String x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.sql.NClob x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.sql.NClob x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.NClob getNClob(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.NClob getNClob(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.SQLXML getSQLXML(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.SQLXML getSQLXML(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public void updateSQLXML(String columnLabel, java.sql.SQLXML x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateSQLXML(int columnIndex, java.sql.SQLXML x)
  {
    throw new UnsupportedOperationException();
  }

  public String getNString(String columnLabel)
  {
    // National-character getters throw like getString; text values are read only through
    // getObject(int).
    throw new UnsupportedOperationException();
  }

  public String getNString(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.io.Reader getNCharacterStream(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.io.Reader getNCharacterStream(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public <T> T unwrap(Class<T> iface)
  {
    // Returns this instance for any type it is an instance of, for example
    // unwrap(ResultSet.class); other types throw UnsupportedOperationException, not SQLException.
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    // Matches unwrap exactly: true here means unwrap with the same type returns this instance,
    // false means it would throw.
    return iface.isInstance(this);
  }
}
