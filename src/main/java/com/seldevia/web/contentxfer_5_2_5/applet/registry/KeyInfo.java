/*
 * Holds the statistics of one registry key: its class string, the counts and maximum lengths of
 * its subkeys and values, and its last write time. RegKey fills a cached instance through
 * regQueryInfoKey. It uses nSubKeyMaxLen, nValueNameMaxLen and nValueMaxLen as buffer sizes and
 * nValueEntries as the value count.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class KeyInfo extends RegInfo
{
    public String     strClass;
    public int        nClassLen;
    public int        reserved;
    public int        nSubKeys;
    public int        nSubKeyMaxLen;
    public int        nClassMaxLen;
    public int        nValueEntries;
    public int        nValueNameMaxLen;
    public int        nValueMaxLen;
    public Calendar   calLastWriteTime;

    public KeyInfo()
    {
        super();
        // Starts with a current-time calendar, so toString on a fresh instance has a calendar to
        // print.
        calLastWriteTime = new GregorianCalendar();
    }

    /**
     * RegKey.queryInfo uses this copy to hand callers a separate object; the calendar is cloned so
     * the two do not share it, and m_bSet keeps its default false.
     */
    KeyInfo(KeyInfo ki)
    {
        this.strClass         = ki.strClass;
        this.nClassLen        = ki.nClassLen;
        this.reserved         = ki.reserved;
        this.nSubKeys         = ki.nSubKeys;
        this.nSubKeyMaxLen    = ki.nSubKeyMaxLen;
        this.nClassMaxLen     = ki.nClassMaxLen;
        this.nValueEntries    = ki.nValueEntries;
        this.nValueNameMaxLen = ki.nValueNameMaxLen;
        this.nValueMaxLen     = ki.nValueMaxLen;
        calLastWriteTime      = (Calendar)ki.calLastWriteTime.clone();
    }

    public String toString()
    {
        return "strClass=" + strClass + "\n" +
               "nClassLen=" + nClassLen + "\n" +
               "reserved=" + reserved + "\n" +
               "nSubKeys=" + nSubKeys + "\n" +
               "nSubKeyMaxLen=" + nSubKeyMaxLen + "\n" +
               "nClassMaxLen=" + nClassMaxLen + "\n" +
               "nValueEntries=" + nValueEntries + "\n" +
               "nValueNameMaxLen=" + nValueNameMaxLen + "\n" +
               "nValueMaxLen=" + nValueMaxLen + "\n" +
               "calLastWriteTime=" + calLastWriteTime.getTime().toString();
    }

    public void clear()
    {
        // Resets only after set() has marked the instance, then clears the mark.
        if (m_bSet)
        {
            strClass = null;
            nClassLen = 0;
            reserved  = 0;
            nSubKeys  = 0;
            nSubKeyMaxLen = 0;
            nClassMaxLen  = 0;
            nValueEntries = 0;
            nValueNameMaxLen = 0;
            nValueMaxLen     = 0;
            calLastWriteTime = new GregorianCalendar();

            m_bSet = false;
        }
    }
}
