package com.seldevia.web.contentxfer.applet.registry;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.HexFormat;
import java.util.Vector;

public class RegistryIniFile extends Registry
{   
    protected static String NEWLINE;
    protected static final String NEWFILE_EXTENSION  = ".new";
    protected static final String BACKUPFILE_EXTENSION  = ".bak";
    protected static final String TEMPFILE_EXTENSION = BACKUPFILE_EXTENSION;
    
    protected static final int CREATE_FILES = 1;
    /**
     * CLEANUP_FILES includes the CREATE_FILES bit, so any test for CREATE_FILES also succeeds when
     * only CLEANUP_FILES was passed.
     */
    protected static final int CLEANUP_FILES = 2 | CREATE_FILES;
    protected static final int BOF_ON_FIND = 4;
    protected static final int BOF_ON_NO_FIND = 8;
    /**
     * Passing READ_ONLY creates no output file, and the search always ends with the pointer
     * rewound to the start of the file.
     */
    protected static final int READ_ONLY = BOF_ON_FIND | BOF_ON_NO_FIND;
    
    static {
        String osName = System.getProperty( "os.name");
        osName = osName.toLowerCase();
        if( osName.lastIndexOf( "windows") != -1) {
            NEWLINE = "\r\n";
        }
        else {
            NEWLINE = "\n";
        }
        osName = null;
    }
    
    /**
     * A null root key is allowed and means sections are named by the subkey path alone, but an
     * empty root key is rejected. The file must already exist, because it is never created here.
     */
    public RegistryIniFile( String filePath, String rootKey) throws RegKeyException {
        if( filePath == null || ( rootKey != null && rootKey.equals( ""))) {
            throw new RegKeyException( 4229);
        }
        try {
            m_inFile = new File( filePath);
            if( !m_inFile.exists()) {
                throw new RegKeyException();
            }
            m_in = new RandomAccessFile( filePath, "rw");
        }
        catch( IllegalArgumentException iae) {
            throw new RegKeyException( iae);
        }
        catch( SecurityException se) {
            throw new RegKeyException( se);
        }
        catch( IOException ioe) {
            throw new RegKeyException( ioe);
        }

        // READ_ONLY sets both BOF flags, so the file pointer is back at the start whether or not
        // the root section is found. A root key that has no section makes the constructor fail.
        if( rootKey != null && !gotoSection( rootKey, READ_ONLY)) {
            throw new RegKeyException();
        }
        m_filePath = filePath;
        m_rootKey = rootKey;
    }

    /**
     * A backup left by the last saveFiles() is removed here, so a ".bak" file only exists while
     * the registry is open.
     */
    public void closeFile() throws RegKeyException {
        File backupFile;
        try {
            closeKey();
            m_in.close();
            backupFile = new File( m_filePath + BACKUPFILE_EXTENSION);
            if( backupFile.exists() && !backupFile.delete()) {
                throw new RegKeyException();
            }
        }
        catch( IOException e) {
            throw new RegKeyException( e);
        }
        backupFile = null;
    }

    // ***************************************************************************
    // openKey(): Opens a sub-key, so that all following operations are
    // relative to this subkey.  In the special case of an empty subkey,
    // the root key is used.  Always calls closeKey() to make sure any
    // previously opened subkey is reset.
    public void openKey( String subKey) throws RegKeyException {
        if( subKey == null) {
            throw new RegKeyException( 4229);
        }
        if( m_rootKey == null && subKey.equals( "")) {
            throw new RegKeyException();
        }
        closeKey();
        
        String searchValue = generateSectionName( subKey);
        // If the section is found, the copy is discarded and the file is unchanged. If it is not
        // found, the output holds the whole file, so the new header is appended and the files are
        // swapped.
        if( !gotoSection( searchValue, BOF_ON_FIND | CLEANUP_FILES)) {
            try {
                insertLine( "[" + searchValue + "]");
            }
            catch( IOException e) {
                throw new RegKeyException( e);
            }
            saveFiles();
        }
        // An empty subKey is stored as is. generateSectionName() then treats it as the root key
        // itself.
        m_openKey = subKey;
        searchValue = null;
    }

    // ***************************************************************************
    // isSubKey(): Checks if the specified sub-key is present below the
    // currently opened key.
    public boolean isSubKey( String subKey) throws RegKeyException {
        assert1( subKey);
        String searchValue = generateSectionName( subKey);
        boolean retVal = gotoSection( searchValue, READ_ONLY);
        searchValue = null;
        return retVal;
    }

    // ***************************************************************************
    // deleteValue(): Deletes the specified value.
    public void deleteValue( String name) throws RegKeyException {
        assert2( name);
        String openSection = generateSectionName( null);
        // Both lookups copy the input into the output file. If either fails, the partial copy must
        // be removed.
        if( !gotoSection( openSection, BOF_ON_NO_FIND | CREATE_FILES) || !gotoValue( name, BOF_ON_NO_FIND | CREATE_FILES)) {
            openSection = null;
            cleanupFiles();
            throw new RegKeyException();
        }
        openSection = null;
        try {
            // The pointer is at the start of the value line, and the output holds everything
            // before it. Reading one line and copying the rest drops exactly that value.
            readLine();  // Skip line
            writeRestOfFile();
        }
        catch( IOException e) {
            throw new RegKeyException( e);            
        }
        saveFiles();
        return;
    }

    // ***************************************************************************
    // deleteSubKey(): Deletes the specified subKey including any sub-values and
    // sub-keys of the specified subkey.  Note the specified subkey is always a
    // subkey of the current key.  Passing a null or empty value for subKey is
    // not allowed.
    public void deleteSubKey( String subKey) throws RegKeyException {
        assert1( subKey);
        String searchValue = generateSectionName( subKey);
        deleteSections( searchValue, true);
        searchValue = null;
    }

    // ***************************************************************************
    // deleteSubKeys(): Deletes all subkeys below the currently opened key.
    public void deleteSubKeys() throws RegKeyException {
        if( m_openKey == null) {
            throw new RegKeyException( 4232);
        }
        String openSection = generateSectionName( null);
        deleteSections( openSection, false);
        openSection = null;
    }

    // ***************************************************************************
    // closeKey(): Closes the currently opened subkey or root key if no subkey is
    // currently opened.
    public void closeKey() throws RegKeyException {
        // The pointer is rewound only when a key is open. Searches that follow rely on starting
        // from the top of the file.
        if( m_openKey != null) {
            beginningOfFile();
            m_openKey = null;
        }
    }

    // ***************************************************************************
    // enumValues(): returns an enumeration of value names below the current key.
    // The data and its type is obtainable by accessing the enum value object.
    public Enumeration enumValues() throws RegKeyException {
        if( m_openKey == null) {
            throw new RegKeyException( 4232);
        }
        String openSection = generateSectionName( null);
        if( !gotoSection( openSection, BOF_ON_NO_FIND)) {
            throw new RegKeyException();
        }
        openSection = null;
        Vector vValues = new Vector();
        String line = null;
        try {
            while( (line = readLine()) != null) {
                line = line.trim();
                if( line.equals( "") || line.charAt( 0) == '#') {
                    continue;
                }
                if( isSection( line) != -1) {
                    break;
                }
                int equalsIndex = line.indexOf( '=');
                if( equalsIndex != -1) {
                    EnumValue enumVal = new EnumValue();
                    enumVal.setValueName( line.substring( 0, equalsIndex).trim());
                    enumVal.set( 0, line.substring( equalsIndex + 1).trim());
                    vValues.addElement( enumVal);
                }
            }
        }
        catch( IOException e) {
            throw new RegKeyException( e);
        }
        finally {
            line = null;
        }
        beginningOfFile();
        return vValues.elements();
    }

    // ***************************************************************************
    // enumSubKeys(): returns an enumeration of subkey names below the current key.
    // Does not return subkeys of subkeys.
    public Enumeration enumSubKeys() throws RegKeyException {
        if( m_openKey == null) {
            throw new RegKeyException( 4232);
        }
        // The scan starts at the current pointer rather than at the section, and it reads to EOF.
        // Matching is case-insensitive, but names are returned in their original case.
        Vector vSubKeys = new Vector();
        String openSection = generateSectionName( null);
        openSection = openSection.toLowerCase();
        String line = null;
        try {
            while( (line = readLine()) != null) {
                line = line.trim();
                if( line.equals( "") || line.charAt( 0) == '#') {
                    continue;
                }
                int endIndex = isSection( line);
                if( endIndex != -1) {
                    String currentSection = line.substring( 1, endIndex);
                    String currentSectionReal = currentSection;
                    currentSection = currentSection.toLowerCase();
                    int openSectionLength = openSection.length();
                    int currentSectionLength = currentSection.length();
                    // Only direct children are listed. With the open section A\B, the section
                    // A\B\C yields C, while A\B\C\D and A\BC are skipped.
                    if( currentSection.startsWith( openSection)) {
                        if( currentSectionLength != openSectionLength) {
                            if( currentSection.charAt( openSectionLength) == '\\') {
                                if( currentSection.indexOf( '\\', openSectionLength + 1) == -1) {
                                    currentSectionReal = currentSectionReal.substring( openSectionLength + 1, currentSectionLength);
                                    vSubKeys.addElement( currentSectionReal);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch( IOException e) {
            throw new RegKeyException( e);
        }
        finally {
            openSection = null;
            line = null;
        }
        beginningOfFile();
        return vSubKeys.elements();
    }

    // ***************************************************************************
    // getIntValue(): Retrieves the specified value's integer data.  If the value
    // is not present or is present but not of compatible type, an exception will
    // be thrown.
    public int getIntValue( String name) throws RegKeyException {
        // RegUtil.toInt() decides what counts as a valid integer. A missing value already fails
        // inside getStringValue().
        String retStr = getStringValue( name);
        int retVal = RegUtil.toInt( retStr);
        retStr = null;
        return retVal;
    }

    // setIntValue(): Sets the specified value's integer data.  The value is
    // inserted if not already present.
    public void setIntValue( String name, int data) throws RegKeyException {
        String dataStr = Integer.toString( data);
        setStringValue( name, dataStr);
        dataStr = null;
        return;
    }

    // ***************************************************************************
    // getStringValue(): Retrieves the specified value's string data.  If the value
    // is not present, an exception will be thrown.
    public String getStringValue( String name) throws RegKeyException {
        assert2( name);        
        String openSection = generateSectionName( null);
        if( !gotoSection( openSection, BOF_ON_NO_FIND) || !gotoValue( name, BOF_ON_NO_FIND)) {
            openSection = null;
            throw new RegKeyException();
        }
        openSection = null;
        String retVal = null;
        try {
            retVal = readLine();
        }
        catch( IOException e) {
            throw new RegKeyException( e);
        }
        int equalsIndex = retVal.indexOf( '=');
        if( equalsIndex == -1) {
            retVal = null;
            beginningOfFile();
            throw new RegKeyException();
        }
        int dataLength = retVal.length();
        if( dataLength > equalsIndex + 1) {
            try {
                retVal = retVal.substring( equalsIndex + 1, dataLength);
                retVal = retVal.trim();
                dataLength = retVal.length();
                if( dataLength > 1) {
                    // Only one pair of surrounding quotes is removed. For example, name = "abc"
                    // returns abc, name = "" returns the empty string, and name = " returns "
                    // unchanged.
                    if( retVal.charAt( 0) == '"' && retVal.charAt( dataLength - 1) == '"') {
                        if( dataLength == 2) {
                            retVal = "";
                        }
                        else {
                            retVal = retVal.substring( 1, dataLength - 1);
                        }
                    }
                }
            }
            catch( StringIndexOutOfBoundsException e) {
                retVal = null;
                beginningOfFile();
                throw new RegKeyException( e);
            }
        }
        else {
            retVal = "";
        }
        // Every successful read rewinds, so each lookup starts from the top of the file.
        beginningOfFile();
        return retVal;
    }

    // setStringValue(): Sets the specified value's string data.
    public void setStringValue( String name, String data) throws RegKeyException {
        assert2( name);
        if( data == null) {
            throw new RegKeyException();
        }
        // An empty string is stored as a pair of quotes, and getStringValue() turns a pair of
        // quotes back into "". Without this, the line would end at "=", which also reads back as
        // "".
        if( data.equals( "")) {
            data = "\"\"";
        }
        String openSection = generateSectionName( null);
        if( !gotoSection( openSection, BOF_ON_NO_FIND | CREATE_FILES)) {
            cleanupFiles();
            throw new RegKeyException();
        }
        openSection = null;
        try {
            name = name.trim();
            data = data.trim();
            // The trimmed name and data are what get written. An existing value line is read past
            // so that it is dropped and replaced, not duplicated.
            if( gotoValue( name, CREATE_FILES)) {
                // The file pointer is at the start of the existing value line -- skip line
                readLine();
            }
            String value = name + " = " + data;
            // At EOF the section was the last one in the file, so insertLine() is used to make
            // sure the new line does not join the last existing line.
            if( m_in.getFilePointer() == m_in.length()) {
                insertLine( value);
            }
            else {
                m_out.write( value + NEWLINE);
                writeRestOfFile();
            }
        }
        catch( IOException e) {
            cleanupFiles();
            throw new RegKeyException( e);
        }
        saveFiles();
        return;
    }

    // ***************************************************************************
    // getBinValue(): Retrieves the specified value's binary data as an array of
    // bytes.  If the value is not present, an exception will be thrown.
    public byte[] getBinValue( String name) throws RegKeyException {
        // setBinValue() stores the bytes as hex digits, two a byte.
        String retStr = getStringValue( name);
        try {
            return HexFormat.of().parseHex( retStr);
        }
        catch( IllegalArgumentException e) {
            throw new RegKeyException( e);
        }
    }

    // setBinValue(): Sets the specified value's binary data.  The value is
    // inserted if not already present.
    public void setBinValue( String name, byte[] abytesData) throws RegKeyException {
        // Hex digits keep every byte, a newline or control byte too, on the value's one line.
        String dataStr = HexFormat.of().formatHex( abytesData);
        setStringValue( name, dataStr);
        return;
    }

    public Hashtable hashValues() throws RegKeyException {
        return null;
    }

    // ***************************************************************************
    // generateSectionName(): Generates the full section name by combining the
    // root key plus any subkeys.
    protected String generateSectionName( String subKey) {
        String retVal = "";
        if( m_rootKey != null) {
            retVal += m_rootKey;
            if( m_openKey != null && !m_openKey.equals( "")) {
                retVal += ("\\" + m_openKey);
            }
        }
        else if( m_openKey != null && !m_openKey.equals( "")) {
            retVal += m_openKey;            
        }
        if( subKey != null) {
            retVal += ("\\" + subKey);
        }
        return retVal;
    }

    // ***************************************************************************
    // gotoValue(): Leaves the file pointer either at the position that contains
    // the value name and a return value of true or at the position where a value
    // name should be written if the return value is false.
    protected boolean gotoValue( String name, int flags) throws RegKeyException {
        // filePointer is the start of the line just read, so a match can seek back onto the value
        // line. endOfSectionFP is the point just after the last value line, so a new value goes
        // after the section's last value and before any trailing blank or comment lines.
        // lastWriteFP marks how much of the input has already been copied to the output file.
        String line = null;
        try {
            long filePointer = m_in.getFilePointer();
            long endOfSectionFP = filePointer;
            long lastWriteFP = filePointer;
            while( (line = readLine()) != null) {
                line = line.trim();
                if( line.equals( "") || line.charAt( 0) == '#') {
                    filePointer = m_in.getFilePointer();
                    continue;
                }
                if( isSection( line) != -1) {
                    // The next section header ends the current section. The pointer is left where
                    // a new value belongs, unless the caller asked for a rewind. When copying, the
                    // output already holds everything up to this point, because lastWriteFP equals
                    // endOfSectionFP here.
                    if( (flags & BOF_ON_NO_FIND) == BOF_ON_NO_FIND) {
                        beginningOfFile();
                    }
                    else {
                        m_in.seek( endOfSectionFP);
                    }
                    return false;
                }
                int equalsIndex = line.indexOf( '=');
                if( equalsIndex != -1) {
                    String currentValue = line.substring( 0, equalsIndex);
                    currentValue = currentValue.trim();
                    if( currentValue.equalsIgnoreCase( name)) {
                        // Blank and comment lines before the matching value are copied first, so
                        // the output stops exactly at the start of the value line. The caller can
                        // then skip or replace that line.
                        m_in.seek( filePointer);
                        if( (flags & CREATE_FILES) == CREATE_FILES) {
                            writeFrom( lastWriteFP);
                        }
                        return true;
                    }
                }
                if( (flags & CREATE_FILES) == CREATE_FILES) {
                    lastWriteFP = writeFrom( lastWriteFP);
                }
                filePointer = m_in.getFilePointer();
                endOfSectionFP = filePointer;
            }
            if( (flags & CREATE_FILES) == CREATE_FILES) {
                writeFrom( lastWriteFP);
            }
        }
        catch( IOException e) {
            throw new RegKeyException( e);
        }
        finally {
            line = null;
        }
        // If the end of the file is reached without a match, the pointer stays at EOF unless the
        // caller asked for a rewind. setStringValue() uses EOF to decide whether to append the
        // value.
        if( (flags & BOF_ON_NO_FIND) == BOF_ON_NO_FIND) {
            beginningOfFile();
        }
        return false;
    }
   
    // ***************************************************************************
    // gotoSection(): Leaves the file pointer just after the header line of the
    // section specified by sectionName if found and returns a value of true.
    // Otherwise, the file pointer is at the end of the file and a value of false
    // is returned.  The BOF flags reset the file pointer to the beginning instead.
    protected boolean gotoSection( String sectionName, int flags) throws RegKeyException {
        // With CREATE_FILES, every line read while searching is copied to a fresh ".new" file.
        // When the search stops, the output matches the input up to and including the section
        // header.
        if( (flags & CREATE_FILES) == CREATE_FILES) {
            try {
                m_outFile = new File( m_filePath + NEWFILE_EXTENSION);
                if( m_outFile.exists() && !m_outFile.delete()) {
                    throw new RegKeyException();
                }
                m_out = new FileWriter( m_outFile);
            }
            catch( IllegalArgumentException e) {
                throw new RegKeyException( e);
            }
            catch( SecurityException e) {
                throw new RegKeyException( e);
            }
            catch( IOException e) {
                throw new RegKeyException( e);
            }
        }
        String line = null;
        try {
            while( (line = readLine()) != null) {
                if( (flags & CREATE_FILES) == CREATE_FILES) {
                    m_out.write( line + NEWLINE);
                }
                line = line.trim();
                int endIndex = isSection( line);
                if( endIndex != -1) {
                    String currentSection = line.substring( 1, endIndex);
                    if( currentSection.equalsIgnoreCase( sectionName)) {
                        // The section already exists, so the partial copy is no longer needed and
                        // is discarded.
                        if( (flags & CLEANUP_FILES) == CLEANUP_FILES) {
                            cleanupFiles();
                        }
                        if( (flags & BOF_ON_FIND) == BOF_ON_FIND) {
                            beginningOfFile();
                        }
                        currentSection = null;
                        return true;
                    }
                }
            }
        }
        catch( IOException e) {
            throw new RegKeyException( e);
        }
        finally {
            line = null;
        }
        if( (flags & BOF_ON_NO_FIND) == BOF_ON_NO_FIND) {
            beginningOfFile();
        }
        return false;
    }

    // ***************************************************************************
    // deleteSections(): Deletes the sections matching the passed in section path.
    protected void deleteSections( String prefix, boolean deletePrefix) throws RegKeyException {
        boolean nothingDeleted = true;
        boolean writeSection = true;
        prefix = prefix.toLowerCase();
        String line;
        try {
            m_outFile = new File( m_filePath + NEWFILE_EXTENSION);
            if( m_outFile.exists() && !m_outFile.delete()) {
                throw new RegKeyException();
            }
            m_out = new FileWriter( m_outFile);            
            line = null;
            beginningOfFile();
        }
        catch( IllegalArgumentException e) {
            throw new RegKeyException( e);
        }
        catch( SecurityException e) {
            throw new RegKeyException( e);
        }
        catch( IOException e) {
            throw new RegKeyException( e);
        }
        try {
            while( (line = readLine()) != null) {
                line = line.trim();
                int endIndex = isSection( line);
                if( endIndex != -1) {
                    String currentSection = line.substring( 1, endIndex);
                    currentSection = currentSection.toLowerCase();
                    int prefixLength = prefix.length();
                    int currentSectionLength = currentSection.length();
                    // A section is removed if it is a descendant, meaning the prefix is followed
                    // by a backslash. It is also removed if it is the prefix itself, but only when
                    // deletePrefix is set. Lines after a removed header are dropped until the next
                    // header that is kept.
                    if( currentSection.startsWith( prefix)
                        && (((currentSectionLength != prefixLength) && (currentSection.charAt( prefixLength) == '\\'))
                        || (deletePrefix && (currentSectionLength == prefixLength)))) {
                        writeSection = false;
                        nothingDeleted = false;
                    }
                    else {
                        writeSection = true;
                    }
                }
                if( writeSection) {
                    // Kept lines are written trimmed, so indentation in the rest of the file is
                    // lost on every delete.
                    m_out.write( line + NEWLINE);
                }
            }
        }
        catch( IOException e) {
            throw new RegKeyException( e);
        }
        finally {
            line = null;
        }
        // Deleting nothing counts as an error, and the file is left untouched.
        if( nothingDeleted) {
            cleanupFiles();
            throw new RegKeyException();
        }
        saveFiles();
        return;
    }

    // ***************************************************************************
    // cleanupFiles(): Deletes output files.
    protected void cleanupFiles() throws RegKeyException {
        try {
            m_out.close();
            m_out = null;
            if( !m_outFile.delete()) {
                throw new RegKeyException();
            }
            m_outFile = null;
        }
        // File io error
        catch( IOException e) {
            throw new RegKeyException( e);
        }
        catch( SecurityException e) {
            throw new RegKeyException( e);
        }
    }

    // ***************************************************************************
    // saveFiles(): Saves output file to input file.
    protected void saveFiles() throws RegKeyException {
        // Both streams are closed before renaming. The old file becomes ".bak" and the new file
        // takes its path, and then the file is reopened at position 0. Any existing ".bak" is
        // deleted first so the rename has a free target.
        try {
            m_in.close();
            m_in = null;
            m_out.close();
            m_out = null;
            File currentFile = new File( m_filePath);
            File backupFile = new File( m_filePath + BACKUPFILE_EXTENSION);
            if( backupFile.exists() && !backupFile.delete()) {
                throw new RegKeyException();
            }
            boolean renamed = m_inFile.renameTo( backupFile);
            if( renamed && !m_outFile.renameTo( currentFile)) {
                backupFile.renameTo( currentFile);
                renamed = false;
            }
            m_inFile = new File( m_filePath);
            m_in = new RandomAccessFile( m_filePath, "rw");
            if( !renamed) {
                throw new RegKeyException();
            }
            m_outFile = null;
            currentFile = null;
            backupFile = null;
        }
        // File io error
        catch( IllegalArgumentException e) {
            throw new RegKeyException( e);
        }
        catch( SecurityException e) {
            throw new RegKeyException( e);
        }
        catch( IOException e) {
            throw new RegKeyException( e);
        }
    }

    // ***************************************************************************
    // beginningOfFile(): Seeks to the beginning of the file.
    protected void beginningOfFile() throws RegKeyException {
        try {
            m_in.seek( 0);
            return;
        }
        catch( IOException e) {
            throw new RegKeyException( e);
        }
    }

    // ***************************************************************************
    // isSection(): Returns -1 if the passed in string is not a section.  Otherwise,
    // it returns the index of the ']' terminator that follows the section name.
    protected int isSection( String line) throws RegKeyException {
        int endIndex = line.indexOf( ']');
        if( endIndex != -1 && line.charAt( 0) == '[') {
            return endIndex;
        }
        return -1;
    }

    // ***************************************************************************
    // writeFrom(): Expects the file pointer to be p(n) and the long value
    // lastWriteFP to be p(n-1).  Seek to p(n-1), write data between (p(n-1),p(n)]
    // to the output file and return p(n).  On exit, the file pointer is set at p(n).
    protected long writeFrom( long lastWriteFP) throws IOException {
        long currentFP = m_in.getFilePointer();
        m_in.seek( lastWriteFP);
        while( lastWriteFP < currentFP) {
            String line = readLine();
            m_out.write( line + NEWLINE);
            lastWriteFP = m_in.getFilePointer();
        }
        return lastWriteFP;
    }

    // ***************************************************************************
    // insertLine(): Insert line at the end of the file.  Note that this method
    // assumes the output file already holds the whole input file.
    protected void insertLine( String line) throws IOException {
        // The last byte is checked so that a file that does not end in a newline still gets the
        // new line on a line of its own.
        long length = m_in.length();
        m_in.seek( length - 1);
        int chr = m_in.read();
        if( chr != '\n') {
            line = NEWLINE + line;
        }
        m_out.write( line + NEWLINE);
    }

    // ***************************************************************************
    // writeRestOfFile(): Writes rest of file to output file.
    protected void writeRestOfFile() throws IOException {
        String line = null;
        while( (line = readLine()) != null) {
            m_out.write( line + NEWLINE);
        }
    }

    // ***************************************************************************
    // readLine(): Returns next line from input file.  Removes any trailing CR if
    // present.
    protected String readLine() throws IOException {
        // RandomAccessFile.readLine() splits only on "\n" here once the trailing "\r" is removed.
        // Bytes are read one per character and then decoded with the platform charset that the
        // FileWriter output also uses.
        String retVal = m_in.readLine();
        if( retVal == null) {
            return null;
        }
        retVal = new String( retVal.getBytes( "ISO-8859-1"));
        int lastIndex = retVal.length() - 1;
        if( lastIndex < 0) {
            return retVal;
        }
        if( retVal.charAt( lastIndex) == '\r') {
            retVal = retVal.substring( 0, lastIndex);
        }
        return retVal;
    }

    /**
     * This check requires an open key and a non-empty parameter, but it allows a null root key.
     */
    protected void assert1( String param) throws RegKeyException {
        if( m_openKey == null || param == null || param.equals( "")) {
            throw new RegKeyException();
        }
    }    

    /**
     * This check also requires a root key, so value operations fail when the registry was opened
     * with a null root key.
     */
    protected void assert2( String param) throws RegKeyException {
        if( m_rootKey == null || m_openKey == null || param == null || param.equals( "")) {
            throw new RegKeyException();
        }
    }    

    // *********************************************************************************************
    // INI file data
    // m_in:     Passed in registry file.
    // m_inFile: Input file object.
    // m_out:    The output file used while building the new file.
    // m_outFile: The output file object.
    // m_filePath: The full file path.
    // m_rootKey: The root key (may be empty).
    // m_openKey: The open key (may be empty).
    protected RandomAccessFile m_in;
    protected File m_inFile;
    protected FileWriter m_out;
    protected File m_outFile;
    protected String m_filePath;
    protected String m_rootKey;
    protected String m_openKey;
}
