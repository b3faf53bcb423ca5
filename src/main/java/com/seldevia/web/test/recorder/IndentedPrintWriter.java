/*
 * Wraps a PrintWriter and starts each line with the tab string repeated as many times as the
 * current tab increment. Every write, print and println override first calls addIndentation, which
 * writes that prefix only at the start of a line, then passes the call on to the wrapped writer.
 * The println overloads then flag that the next output begins a new line. Line breaks inside
 * printed text do not set this flag; only println calls do. Callers pair incrementTab and
 * decrementTab around nested blocks.
 */
package com.seldevia.web.test.recorder;

import java.io.PrintWriter;

public class IndentedPrintWriter extends PrintWriter
{

    /**
     * Number of tab strings written before each line. It never goes below zero because
     * decrementTab refuses to go past zero.
     */
    private int m_tabIncrement = 0;
    private String m_tab = TAB;
    private boolean m_addIndentation = true;
    /**
     * Overridden output goes straight to this writer. The superclass is built on the same writer
     * and keeps its own error flag.
     */
    private PrintWriter m_printWriter = null;

    
    public IndentedPrintWriter(PrintWriter out, String tab)
    {
        super(out);
        m_printWriter = out;
        // A null tab keeps the three-space default.
        if (tab != null)
        	m_tab = tab;
    }

    public IndentedPrintWriter(PrintWriter out)
    {
    	this(out, null);
    }
    
    public int getTabIncrement()
    {
        return m_tabIncrement;
    }
    
    public void incrementTab()
    {
    	m_tabIncrement++;
    }

    public void decrementTab()
    {
    	// Throws IllegalStateException instead of letting the indentation go negative, which
    	// exposes unbalanced increment and decrement calls.
    	if (m_tabIncrement == 0)
    		throw new IllegalStateException("Fail to decrement as the original increment is 0.");
    	m_tabIncrement--;
    }
    
    public void write(int ch)
    {
        addIndentation();
        m_printWriter.write(ch);
    }

    public void write(char chars[])
    {
        addIndentation();
        m_printWriter.write(chars);
    }

    public void write(char chars[], int off, int len)
    {
        addIndentation();
        m_printWriter.write(chars, off, len);
    }

    public void write(String str)
    {
        addIndentation();
        m_printWriter.write(str);
    }

    public void write(String str, int off, int len)
    {
        addIndentation();
        m_printWriter.write(str, off, len);
    }

    public void println()
    {
        addIndentation();
        m_printWriter.println();
        afterNewLine();
    }

    protected void setError()
    {
        super.setError();
    }

    public boolean checkError()
    {
        // Reports an error only when both the superclass flag and the wrapped writer report one.
        return super.checkError() && m_printWriter.checkError();
    }

    public void print(char value)
    {
        addIndentation();
        m_printWriter.print(value);
    }

    public void println(char value)
    {
        addIndentation();
        m_printWriter.println(value);
        afterNewLine();
    }

    public void print(double value)
    {
        addIndentation();
        m_printWriter.print(value);
    }

    public void println(double value)
    {
        addIndentation();
        m_printWriter.println(value);
        afterNewLine();
    }

    public void print(float value)
    {
        addIndentation();
        m_printWriter.print(value);
    }

    public void println(float value)
    {
        addIndentation();
        m_printWriter.println(value);
        afterNewLine();
    }

    public void print(int value)
    {
        addIndentation();
        m_printWriter.print(value);
    }

    public void println(int value)
    {
        addIndentation();
        m_printWriter.println(value);
        afterNewLine();
    }

    public void print(long value)
    {
        addIndentation();
        m_printWriter.print(value);
    }

    public void println(long value)
    {
        addIndentation();
        m_printWriter.println(value);
        afterNewLine();
    }

    public void print(boolean value)
    {
        addIndentation();
        m_printWriter.print(value);
    }

    public void println(boolean value)
    {
        addIndentation();
        m_printWriter.println(value);
        afterNewLine();
    }

    public void print(char value[])
    {
        addIndentation();
        m_printWriter.print(value);
    }

    public void println(char value[])
    {
        addIndentation();
        m_printWriter.println(value);
        afterNewLine();
    }

    public void print(Object value)
    {
        addIndentation();
        m_printWriter.print(value);
    }

    public void println(Object value)
    {
        addIndentation();
        m_printWriter.println(value);
        afterNewLine();
    }

    public void print(String value)
    {
        addIndentation();
        m_printWriter.print(value);
    }

    public void println(String value)
    {
        addIndentation();
        m_printWriter.println(value);
        afterNewLine();
    }
    private void afterNewLine()
    {
        m_addIndentation = true;
    }

    private void addIndentation()
    {
        // The flag is cleared before printing because the nested print(m_tab) calls addIndentation
        // again and would otherwise recurse. For example, with an increment of 2 and the default
        // tab, the next line starts with six spaces.
        if(m_addIndentation)
        {
            m_addIndentation = false;
            for(int i = 0; i < m_tabIncrement; i++)
                print(m_tab);

        }
    }
    
    private static final String TAB = "   ";
}
