/*
 * Stores registry keys and values in an INI-style text file. Each key is a bracketed section whose
 * name joins the root key, the open key and a subkey with backslashes, and each value is a "name =
 * value" line below its header. Reads scan forward through a RandomAccessFile, so the public
 * methods expect the pointer at the start of the file and, when they return normally, leave it
 * there. A write copies the lines it reads into a ".new" file, adds or replaces the target line
 * and copies the rest, then saveFiles swaps the copy in and keeps the old file as ".bak" until
 * closeFile. Section names and value names match without regard to case.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.HexFormat;
import java.util.Vector;

/*
|	Registry backed by an INI style file made of bracketed
|	sections and "name = value" lines.
*/
public class RegistryIniFile extends Registry
{
	/**
	 * The file must already exist. A root, when given, must name a section already present, and an
	 * empty root is rejected.
	 */
	public RegistryIniFile(String path, String root) throws RegKeyException
	{
		if ((path == null) || ((root != null) && (root.equals(""))))
			throw new RegKeyException(4229);

		try
		{
			m_inFile	= new File(path);
			if (!m_inFile.exists())
			{
				throw new RegKeyException();
			}
			m_in		= new RandomAccessFile(path, "rw");
		}
		catch (IllegalArgumentException iae)
		{
			throw new RegKeyException(iae);
		}
		catch (SecurityException se)
		{
			throw new RegKeyException(se);
		}
		catch (IOException ioe)
		{
			throw new RegKeyException(ioe);
		}

		// The root is matched as a literal section name before m_rootKey is set. READ_ONLY sends
		// the pointer back to the start whether or not the root is found.
		if ((root != null) && !gotoSection(root, READ_ONLY))
			throw new RegKeyException();

		m_filePath	= path;
		m_rootKey	= root;
	}

	/**
	 * Closes any open key and the file, then removes the ".bak" copy left by the last saveFiles. A
	 * ".bak" that cannot be deleted raises RegKeyException after the file is already closed.
	 */
	public void closeFile() throws RegKeyException
	{
		File backupFile;
		try
		{
			closeKey();
			m_in.close();
			backupFile = new File(m_filePath + BACKUPFILE_EXTENSION);
			if (backupFile.exists() && !backupFile.delete())
				throw new RegKeyException();
		}
		catch (IOException e)
		{
			throw new RegKeyException(e);
		}
		backupFile = null;
	}

	public void openKey(String key) throws RegKeyException
	{
		if (key == null)
			throw new RegKeyException(4229);

		if ((m_rootKey == null) && key.equals(""))
			throw new RegKeyException();

		// Clearing the previous key first makes generateSectionName build root plus key instead of
		// nesting the key under the old one. It also rewinds the pointer for the search.
		closeKey();

		String section = generateSectionName(key);

		// CLEANUP_FILES carries the CREATE_FILES bit, so the search copies every line into the
		// ".new" file. On a hit that copy is deleted and the pointer rewound. On a miss the
		// pointer is at end of file, and the header is appended before saveFiles swaps the files.
		if (!gotoSection(section, CLEANUP_FILES | BOF_ON_FIND))
		{
			try
			{
				insertLine("[" + section + "]");
			}
			catch (IOException e)
			{
				throw new RegKeyException(e);
			}
			saveFiles();
		}

		// Set only once the section exists. Because closeKey already cleared the old key, a failed
		// create leaves no key open.
		m_openKey = key;

		section = null;
	}

	public boolean isSubKey(String subKey) throws RegKeyException
	{
		assert1(subKey);

		String section = generateSectionName(subKey);
		// Only reads, and READ_ONLY leaves the pointer at the start either way.
		boolean retVal = gotoSection(section, READ_ONLY);

		section = null;

		return retVal;
	}

	public void deleteValue(String name) throws RegKeyException
	{
		assert2(name);

		String section = generateSectionName(null);

		// Both searches copy what they read into the ".new" file. gotoSection copies through the
		// section header, and gotoValue copies up to the start of the named line and leaves the
		// pointer on it.
		if (gotoSection(section, BOF_ON_NO_FIND | CREATE_FILES) && gotoValue(name, BOF_ON_NO_FIND | CREATE_FILES))
		{
			section = null;
			try
			{
				readLine();	// don't want to write the value we are removing!
				writeRestOfFile();
			}
			catch (IOException e)
			{
				throw new RegKeyException(e);
			}
			saveFiles();
		}
		else
		{
			section = null;
			// On a miss, the partial ".new" file is discarded and the pointer rewound before the
			// exception.
			cleanupFiles();
			beginningOfFile();
			throw new RegKeyException();
		}
	}

	public void deleteSubKey(String subKey) throws RegKeyException
	{
		assert1(subKey);

		// deleteSections with true removes this section and every section below it. It throws when
		// none exists.
		String sectionName = generateSectionName(subKey);

		// Give the extra true to delete all subKeys as well
		deleteSections(sectionName, true);

		sectionName = null;
	}

	public void deleteSubKeys() throws RegKeyException
	{
		if (m_openKey == null)
			throw new RegKeyException(4232);

		// The open section itself is kept, and only sections below it at any depth are removed.
		String sectionName = generateSectionName(null);

		// Give the extra false to not delete requested key itself
		deleteSections(sectionName, false);

		sectionName = null;

		// Note at this time m_openKey still points to the key...
		// we just deleted all of its subkeys
	}

	/**
	 * Rewinds the pointer as well as forgetting the key. With no key open it does nothing.
	 */
	public void closeKey() throws RegKeyException
	{
		if (m_openKey != null)
		{
			beginningOfFile();
			m_openKey = null;
		}
	}

	public Enumeration enumValues() throws RegKeyException
	{
		if (m_openKey == null)
			throw new RegKeyException(4232);

		String openSection = generateSectionName(null);

		// The search starts wherever the pointer is, which the start-of-file invariant makes the
		// top of the file.
		if (!gotoSection(openSection, BOF_ON_NO_FIND))
			throw new RegKeyException();
		openSection = null;

		Vector vValues = new Vector();
		String line = null;
		try
		{
			while ((line = readLine()) != null)
			{
				line = line.trim();
				if (!line.equals("") && (line.charAt(0) != '#'))
				{
					// The next header ends the open section.
					if (isSection(line) != -1)
						break;
					int equalsIndex = line.indexOf('=');
					if (equalsIndex != -1)
					{
						EnumValue enumVal = new EnumValue();
						enumVal.m_strValueName = line.substring(0, equalsIndex).trim();
						// The value text is trimmed but, unlike in getStringValue, any surrounding
						// quotes are kept.
						enumVal.set(0, line.substring(equalsIndex + 1).trim());
						vValues.addElement(enumVal);
					}
				}
			}
		}
		catch (IOException e)
		{
			throw new RegKeyException(e);
		}
		finally
		{
			line = null;
		}
		beginningOfFile();
		return vValues.elements();
	}

	public Enumeration enumSubKeys() throws RegKeyException
	{
		if (m_openKey == null)
			throw new RegKeyException(4232);

		Vector vSubKeys = new Vector();
		String openSection = generateSectionName(null);
		openSection = openSection.toLowerCase();

		String line = null;
		try
		{
			// Scans the whole file rather than only the open section, because subkeys are matched
			// by section name wherever their headers sit.
			while ((line = readLine()) != null)
			{
				line = line.trim();
				if (!line.equals("") && (line.charAt(0) != '#'))
				{
					int endIndex = isSection(line);
					if (endIndex != -1)
					{
						String currentSection = line.substring(1, endIndex);
						String currentSectionReal = currentSection;
						currentSection = currentSection.toLowerCase();
						int openSectionLength = openSection.length();
						int currentSectionLength = currentSection.length();
						// Keeps direct children only. With open section "root\app",
						// "[root\app\prefs]" yields "prefs". "[root\app\prefs\x]" is skipped for
						// its second backslash, and "[root\apps]" for the missing one. The
						// returned name keeps its original case.
						if ( currentSection.startsWith(openSection) && (currentSectionLength != openSectionLength) &&
							(currentSection.charAt(openSectionLength) == '\\') &&
							(currentSection.indexOf('\\', openSectionLength + 1) == -1) )
						{
							currentSectionReal = currentSectionReal.substring(openSectionLength + 1, currentSectionLength);
							vSubKeys.addElement(currentSectionReal);
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			throw new RegKeyException(e);
		}
		finally
		{
			openSection = null;
			line = null;
		}
		beginningOfFile();
		return vSubKeys.elements();
	}

	public int getIntValue(String name) throws RegKeyException
	{
		String retStr = getStringValue(name);

		int retVal = RegUtil.toInt(retStr);

		retStr = null;

		return retVal;
	}

	public void setIntValue(String name, int data) throws RegKeyException
	{
		// Stored as decimal text, so the file shows the number as written.
		String dataStr = Integer.toString(data);

		setStringValue(name, dataStr);

		dataStr = null;
	}

	public String getStringValue(String name) throws RegKeyException
	{
		assert2(name);

		String openSection = generateSectionName(null);

		if (gotoSection(openSection, BOF_ON_NO_FIND) && gotoValue(name, BOF_ON_NO_FIND))
		{
			openSection = null;

			String retVal = null;
			try
			{
				// gotoValue left the pointer at the start of the matching line, so this reads that
				// whole line.
				retVal = readLine();
			}
			catch (IOException e)
			{
				throw new RegKeyException(e);
			}
			int equalsIndex = retVal.indexOf('=');
			if (equalsIndex == -1)
			{
				retVal = null;
				beginningOfFile();
				throw new RegKeyException();
			}

			int dataLength = retVal.length();

			// The text after '=' is trimmed, and one pair of surrounding double quotes is removed.
			// `a = "x y"` gives x y, and both `a = ""` and a bare `a =` give an empty string.
			if (dataLength > equalsIndex + 1)
			{
				try
				{
					retVal = retVal.substring(equalsIndex + 1, dataLength);
					retVal = retVal.trim();
					dataLength = retVal.length();
					if ((dataLength > 1) &&
						(retVal.charAt(0) == '"') &&
						(retVal.charAt(dataLength - 1) == '"'))
					{
						if (dataLength == 2)
							retVal = "";
						else
							retVal = retVal.substring(1, dataLength - 1);
					}
				}
				catch (StringIndexOutOfBoundsException e)
				{
					retVal = null;
					beginningOfFile();
					throw new RegKeyException(e);
				}
			}
			else
				retVal = "";

			beginningOfFile();

			return retVal;
		}
		else
		{
			beginningOfFile();
			throw new RegKeyException();
		}
	}

	public void setStringValue(String name, String data) throws RegKeyException
	{
		assert2(name);

		// An empty string is stored as two quote marks, which getStringValue strips back to an
		// empty string.
		if (data == null)
			throw new RegKeyException();
		else if (data.equals(""))
			data = "\"\"";	// Set to ""

		String openSection = generateSectionName(null);

		if (!gotoSection(openSection, BOF_ON_NO_FIND | CREATE_FILES))
		{
			cleanupFiles();
			throw new RegKeyException();
		}

		openSection = null;

		try
		{
			name = name.trim();
			// Both sides are trimmed, so leading or trailing spaces in data are not kept.
			data = data.trim();

			// If the name exists, gotoValue has copied everything before its line, and readLine
			// skips the old line so the new one replaces it. Otherwise the pointer sits after the
			// section's last value line, or at end of file.
			if (gotoValue(name, CREATE_FILES))
				readLine();

			String value = name + " = " + data;

			// Should only be true when we are writing a new value at the end of the file
			if (m_in.getFilePointer() == m_in.length())
			{
				insertLine(value);
			}
			else
			{
				// Writing here puts the value before whatever follows the pointer, such as blank
				// lines or the next header.
				m_out.write(value + NEWLINE);
				writeRestOfFile();
			}
		}
		catch (IOException e)
		{
			cleanupFiles();
			throw new RegKeyException(e);
		}
		saveFiles();
	}

	public byte[] getBinValue(String name) throws RegKeyException
	{
		// setBinValue stores the bytes as hex digits, two a byte.
		String retStr = getStringValue(name);

		try
		{
			return HexFormat.of().parseHex(retStr);
		}
		catch (IllegalArgumentException e)
		{
			throw new RegKeyException(e);
		}
	}

	public void setBinValue(String name, byte[] abytesData) throws RegKeyException
	{
		// Hex digits keep every byte, a newline or control byte too, on the value's one line.
		String dataStr = HexFormat.of().formatHex(abytesData);

		setStringValue(name, dataStr);
	}

	public Hashtable hashValues() throws RegKeyException
	{
		return null;
	}

	/**
	 * Joins the parts with backslashes, skipping a null or empty root part or open key but adding
	 * key whenever it is non-null. Root "Soft", open key "App" and key "Prefs" give
	 * "Soft\App\Prefs". Null gives the open section itself.
	 */
	protected String generateSectionName(String key)
	{
		String retVal = "";

		if (m_rootKey != null)
		{
			retVal += m_rootKey;
			if ((m_openKey != null) && !m_openKey.equals(""))
				retVal += "\\" + m_openKey;
		}
		else if ((m_openKey != null) && !m_openKey.equals(""))
			retVal += m_openKey;

		if (key != null)
			retVal += "\\" + key;

		return retVal;
	}

	/**
	 * Scans forward from the pointer through the current section for a line whose text before '='
	 * equals name, ignoring case. filePointer tracks the start of the line being read, and
	 * endOfSectionFP the end of the last non-blank, non-comment line. lastWriteFP tracks how far
	 * lines have been copied to the ".new" file under CREATE_FILES.
	 */
	protected boolean gotoValue(String name, int options) throws RegKeyException
	{
		String line = null;

		try
		{
			long filePointer = m_in.getFilePointer();
			long endOfSectionFP = filePointer;
			long lastWriteFP = filePointer;

			while ((line = readLine()) != null)
			{
				line = line.trim();
				if (!line.equals("") && (line.charAt(0) != '#'))
				{
					if (isSection(line) != -1)
					{
						// At the next header, the pointer goes back to just after the section's
						// last real line. A new value is then inserted before any blank or comment
						// lines leading into the next section.
						m_in.seek(endOfSectionFP);
						line = null;
						return false;
					}
					int equalsIndex = line.indexOf('=');
					if (equalsIndex != -1)
					{
						String currentValue = line.substring(0, equalsIndex);
						currentValue = currentValue.trim();
						if (currentValue.equalsIgnoreCase(name))
						{
							// The pointer returns to the start of the matching line. Under
							// CREATE_FILES, writeFrom copies the lines before it and leaves the
							// pointer there again.
							m_in.seek(filePointer);
							if ((options & CREATE_FILES) == CREATE_FILES)
								writeFrom(lastWriteFP);
							line = null;
							return true;
						}
					}
					if ((options & CREATE_FILES) == CREATE_FILES)
						lastWriteFP = writeFrom(lastWriteFP);
					filePointer = m_in.getFilePointer();
					endOfSectionFP = filePointer;
				}
				else
				{
					filePointer = m_in.getFilePointer();
				}
			}
			// Blank and comment lines at the end of the file are copied too, so they are kept.
			if ((options & CREATE_FILES) == CREATE_FILES)
				writeFrom(lastWriteFP);
		}
		catch (IOException e)
		{
			throw new RegKeyException(e);
		}
		finally
		{
			line = null;
		}
		if ((options & BOF_ON_NO_FIND) == BOF_ON_NO_FIND)
			beginningOfFile();
		return false;
	}

	/**
	 * Reads forward from the current pointer, so callers need the pointer at the start of the
	 * file. Under CREATE_FILES, each line is copied to a fresh ".new" file untrimmed, including
	 * the matching header, so the pointer and the copy both end just past it.
	 */
	protected boolean gotoSection(String section, int options) throws RegKeyException
	{
		if ((options & CREATE_FILES) == CREATE_FILES)
		{
			try
			{
				m_outFile = new File(m_filePath + NEWFILE_EXTENSION);
				if (m_outFile.exists() && !m_outFile.delete())
					throw new RegKeyException();
				m_out = new FileWriter(m_outFile);
			}
			catch (IllegalArgumentException e)
			{
				throw new RegKeyException(e);
			}
			catch (SecurityException e)
			{
				throw new RegKeyException(e);
			}
			catch (IOException e)
			{
				throw new RegKeyException(e);
			}
		}
		String line = null;
		try
		{
			while ((line = readLine()) != null)
			{
				if ((options & CREATE_FILES) == CREATE_FILES)
					m_out.write(line + NEWLINE);
				line = line.trim();
				int endIndex = isSection(line);
				if (endIndex != -1)
				{
					String currentSection = line.substring(1, endIndex);
					if (currentSection.equalsIgnoreCase(section))
					{
						if ((options & CLEANUP_FILES) == CLEANUP_FILES)
							cleanupFiles();
						if ((options & BOF_ON_FIND) == BOF_ON_FIND)
							beginningOfFile();
						currentSection = null;
						return true;
					}
				}
			}
		}
		catch (IOException e)
		{
			throw new RegKeyException(e);
		}
		finally
		{
			line = null;
		}
		if ((options & BOF_ON_NO_FIND) == BOF_ON_NO_FIND)
			beginningOfFile();
		return false;
	}

	/**
	 * Copies the file into ".new", leaving out every section whose lowercased name is sectionName
	 * followed by a backslash, plus sectionName itself when deletePrefix is true. writeSection
	 * carries from one header to the next, so all of a removed section's lines are dropped, while
	 * lines before the first header are kept. Kept lines are written back trimmed.
	 */
	protected void deleteSections(String sectionName, boolean deletePrefix) throws RegKeyException
	{
		boolean nothingDeleted = true;
		boolean writeSection = true;

		sectionName = sectionName.toLowerCase();

		String line = null;
		try
		{
			m_outFile = new File(m_filePath + NEWFILE_EXTENSION);
			if (m_outFile.exists() && !m_outFile.delete())
				throw new RegKeyException();
			m_out = new FileWriter(m_outFile);
		}
		catch (IllegalArgumentException e)
		{
			line = null;
			throw new RegKeyException(e);
		}
		catch (SecurityException e)
		{
			line = null;
			throw new RegKeyException(e);
		}
		catch (IOException e)
		{
			line = null;
			throw new RegKeyException(e);
		}
		try
		{
			// Reads from the current pointer, which callers are expected to have left at the start
			// of the file.
			while ((line = readLine()) != null)
			{
				line = line.trim();
				int endIndex = isSection(line);
				if (endIndex != -1)
				{
					String currentSection = line.substring(1, endIndex);
					currentSection = currentSection.toLowerCase();
					int sectionNameLength = sectionName.length();
					int currentSectionLength = currentSection.length();
					// With "root\app", "[root\app\x\y]" is removed. "[root\apps]" is kept because
					// the character after the prefix is not a backslash.
					if ( currentSection.startsWith(sectionName) && (
						((currentSectionLength != sectionNameLength) && (
						currentSection.charAt(sectionNameLength) == '\\')) ||
						(deletePrefix && (currentSectionLength == sectionNameLength))) )
					{
						writeSection = false;
						nothingDeleted = false;
					}
					else
						writeSection = true;
				}
				if (writeSection)
					m_out.write(line + NEWLINE);
			}
		}
		catch (IOException e)
		{
			throw new RegKeyException(e);
		}
		finally
		{
			line = null;
		}
		// When nothing matched, the copy is discarded and the file is left as it was.
		if (nothingDeleted)
		{
			cleanupFiles();
			throw new RegKeyException();
		}
		saveFiles();
	}

	/**
	 * Closes and deletes the ".new" file. It needs m_out and m_outFile set by a CREATE_FILES
	 * search or by deleteSections.
	 */
	protected void cleanupFiles() throws RegKeyException
	{
		try
		{
			m_out.close();
			m_out = null;
			if (m_outFile.delete())
				m_outFile = null;
			else
				throw new RegKeyException();
		}
		catch (IOException e)
		{
			throw new RegKeyException(e);
		}
		catch (SecurityException e)
		{
			throw new RegKeyException(e);
		}
	}

	/**
	 * Swaps the ".new" copy in. Any older ".bak" is deleted, the current file becomes ".bak", and
	 * the copy takes the main name. A new RandomAccessFile is then opened, so the pointer is back
	 * at the start.
	 */
	protected void saveFiles() throws RegKeyException
	{
		try
		{
			m_in.close();
			m_in = null;

			m_out.close();
			m_out = null;

			File currentFile = new File(m_filePath);
			File backupFile = new File(m_filePath + BACKUPFILE_EXTENSION);

			if (backupFile.exists() && !backupFile.delete())
				throw new RegKeyException();

			m_inFile.renameTo(backupFile);
			if (!m_outFile.renameTo(currentFile))
			{
				// If the copy could not take the main name, m_in is reopened when a file is at
				// that path, either still there or restored from ".bak", before the exception.
				if (currentFile.exists() || backupFile.renameTo(currentFile))
					m_in = new RandomAccessFile(m_filePath, "rw");
				throw new RegKeyException();
			}
			m_inFile = new File(m_filePath);
			m_in = new RandomAccessFile(m_filePath, "rw");

			m_outFile = null;
			currentFile = null;
			backupFile = null;
		}
		catch (IllegalArgumentException e)
		{
			throw new RegKeyException(e);
		}
		catch (SecurityException e)
		{
			throw new RegKeyException(e);
		}
		catch (IOException e)
		{
			throw new RegKeyException(e);
		}
	}

	protected void beginningOfFile() throws RegKeyException
	{
		try
		{
			m_in.seek(0);
		}
		catch (IOException e)
		{
			throw new RegKeyException(e);
		}
	}

	protected int isSection(String line) throws RegKeyException
	{
		// An empty line returns -1 before charAt is reached. Text after ']' is ignored, so "[a] x"
		// counts as section a.
		int endIndex = line.indexOf(']');
		if ((endIndex != -1) && (line.charAt(0) == '['))
			return endIndex;
		else
			return -1;
	}

	/**
	 * Rereads the lines between lastWriteFP and the current pointer into the ".new" file. It
	 * returns where copying stopped, which matches the pointer it started from when lastWriteFP
	 * was a line start.
	 */
	protected long writeFrom(long lastWriteFP) throws IOException
	{
		long currentFP = m_in.getFilePointer();
		m_in.seek(lastWriteFP);
		while (lastWriteFP < currentFP)
		{
			String line = readLine();
			m_out.write(line + NEWLINE);
			lastWriteFP = m_in.getFilePointer();
		}
		return lastWriteFP;
	}

	/**
	 * Appends line after everything already copied. If the input's last byte is not '\n', a
	 * NEWLINE goes first. The seek to length - 1 makes an empty file throw IOException.
	 */
	protected void insertLine(String line) throws IOException
	{
		long length = m_in.length();
		m_in.seek(length - 1);
		int chr = m_in.read();
		if (chr != '\n')
			line = NEWLINE + line;
		m_out.write(line + NEWLINE);
	}

	protected void writeRestOfFile() throws IOException
	{
		String line = null;
		while ((line = readLine()) != null)
			m_out.write(line + NEWLINE);
	}

	protected String readLine() throws IOException
	{

		String retVal = m_in.readLine();
		if (retVal == null)
		{
				return null;
		}
		// RandomAccessFile.readLine reads one byte per char; the bytes are decoded with the
		// platform charset that the FileWriter output also uses.
		retVal = new String(retVal.getBytes("ISO-8859-1"));


		int lastIndex = retVal.length() - 1;
		if (lastIndex < 0)
		{
				return retVal;
		}

		// Drops a trailing '\r' so that lines from a "\r\n" file compare the same as "\n" ones.
		if (retVal.charAt(lastIndex) == '\r')
			retVal = retVal.substring(0,lastIndex);

		return retVal;
	}

	protected void assert1(String param) throws RegKeyException
	{
		// Subkey calls need an open key and a non-empty name.
		if ((m_openKey == null) || (param == null) || (param.equals("")))
			throw new RegKeyException();

	}

	protected void assert2(String param) throws RegKeyException
	{

		// Value calls also need a root key, so without a root no value can be read, written or
		// deleted.
		if ((m_rootKey == null) || (m_openKey == null) || (param == null) || (param.equals("")))
		{
			throw new RegKeyException();
		}

	}

	protected static String NEWLINE = null;

	/**
	 * Written lines end with "\r\n" when os.name contains "windows" in any case, and with "\n"
	 * elsewhere.
	 */
	static
	{
		String osName = System.getProperty("os.name");

		osName = osName.toLowerCase();

		if (osName.lastIndexOf("windows") != -1)
			NEWLINE = "\r\n";
		else
			NEWLINE = "\n";

		osName = null;
	}

	protected static final String NEWFILE_EXTENSION		=	".new";
	protected static final String BACKUPFILE_EXTENSION	=	".bak";
	protected static final String TEMPFILE_EXTENSION	=	".bak";

	/**
	 * Options are bit flags tested with &. CLEANUP_FILES is 3, so it also sets CREATE_FILES, and
	 * READ_ONLY is 12, the two rewind flags together.
	 */
	protected static final int CREATE_FILES		= 1;	//	Go to section while copying the lines read into a .new file,
														//	which is moved to the main file if saved or deleted if not.
														//
	protected static final int CLEANUP_FILES 	= 3;	//	Delete the .new file once the section has been found.
														//
	protected static final int BOF_ON_FIND		= 4;	//	Return to the beginning of the file after the section has been
														//	found
														//
	protected static final int BOF_ON_NO_FIND	= 8;	//	Return to the beginning of the file if the search fails
														//
	protected static final int READ_ONLY		= 12;	//	Same as BOF_ON_FIND | BOF_ON_NO_FIND


	/**
	 * Replaced by saveFiles and rewound by beginningOfFile. It must sit at offset 0 between public
	 * calls.
	 */
	protected RandomAccessFile m_in;
	protected File m_inFile;
	/**
	 * m_out and m_outFile exist only during a write, from a CREATE_FILES search or deleteSections
	 * until saveFiles or cleanupFiles.
	 */
	protected FileWriter m_out;
	protected File m_outFile;

	protected String m_filePath;

	protected String m_rootKey;
	/**
	 * Relative to m_rootKey, and null when no key is open.
	 */
	protected String m_openKey;
}
