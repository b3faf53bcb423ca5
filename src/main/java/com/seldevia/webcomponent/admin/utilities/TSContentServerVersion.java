/*
 * Parses the server version string of a session into parts. It splits the string on dots, then
 * splits the fourth dot token on spaces, and the getters index into those two lists.
 * getServerNumericVersion joins parts of them into a double that callers compare with the VERSION
 * constants. A getter whose index is past the end of its list throws IndexOutOfBoundsException.
 */
package com.seldevia.webcomponent.admin.utilities;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class TSContentServerVersion
{
    /**
     * Dot-separated tokens of the version string, in order; m_tokenSubList holds the
     * space-separated pieces of the fourth token.
     */
    ArrayList m_tokenList;
    ArrayList m_tokenSubList;
    private String m_versionString;
    public static double VERSION525;
    public static double VERSION525SP1;
    public static double VERSION525SP2;
    public static double VERSION53;
    public static double VERSION53SP1;
    public static double VERSION53SP2;
    public static double VERSION53SP3;
    public static double VERSION53SP4;
    public static double VERSION53SP5;
    public static double VERSION60;
    public static double VERSION65;

    /**
     * Package-private; TSAdminUtils.getContentServerVersion creates it, and the parse happens
     * here, so the getters need no session.
     */
    TSContentServerVersion(final IDfSession session) throws DfException {
        this.m_tokenList = new ArrayList();
        this.m_tokenSubList = new ArrayList();
        this.m_versionString = "";
        this.m_versionString = session.getServerVersion();
        this.parseVersionString();
    }

    public String getVersionString() {
        return this.m_versionString;
    }

    public String getMajorVersion() {
        return this.m_tokenList.get(0).toString();
    }

    public String getFirstMinorVersion() {
        return this.m_tokenList.get(1).toString();
    }

    public String getSecondMinorVersion() {
        return this.m_tokenList.get(2).toString();
    }

    /**
     * Keeps only the digit characters of the first space-separated piece.
     */
    public String getThirdMinorVersion() {
        String substring = this.m_tokenSubList.get(0).toString();
        String stringValue = "";
        for (int i = 0; i < substring.length(); ++i) {
            if (Character.isDigit(substring.charAt(i))) {
                stringValue += substring.charAt(i);
            }
        }
        return stringValue;
    }

    public String getSPReleaseVersion() {
        return this.m_tokenSubList.get(1).toString();
    }

    public String getServerOS() {
        return this.m_tokenSubList.get(2).toString();
    }

    public String getServerDB() {
        return this.m_tokenList.get(4).toString();
    }

    public double getServerNumericVersion() {
        final String version = this.getMajorVersion() + "." + this.getFirstMinorVersion() + this.getSecondMinorVersion() + this.getThirdMinorVersion();
        return Double.parseDouble(version);
    }

    private void parseVersionString() {
        final StringTokenizer tokenDot = new StringTokenizer(this.m_versionString, ".");
        int tokenCounter = 0;
        while (tokenDot.hasMoreTokens()) {
            this.m_tokenList.add(tokenCounter++, tokenDot.nextToken());
        }
        tokenCounter = 0;
        // The version string needs at least four dot tokens; fewer makes construction throw
        // IndexOutOfBoundsException.
        final StringTokenizer tokenSpace = new StringTokenizer(this.m_tokenList.get(3).toString(), " ");
        while (tokenSpace.hasMoreTokens()) {
            this.m_tokenSubList.add(tokenCounter++, tokenSpace.nextToken());
        }
    }

    static {
        // Service-pack levels occupy the third decimal place, e.g. 5.3 SP2 is 5.302.
        TSContentServerVersion.VERSION525 = 5.25;
        TSContentServerVersion.VERSION525SP1 = 5.251;
        TSContentServerVersion.VERSION525SP2 = 5.252;
        TSContentServerVersion.VERSION53 = 5.3;
        TSContentServerVersion.VERSION53SP1 = 5.301;
        TSContentServerVersion.VERSION53SP2 = 5.302;
        TSContentServerVersion.VERSION53SP3 = 5.303;
        TSContentServerVersion.VERSION53SP4 = 5.304;
        TSContentServerVersion.VERSION53SP5 = 5.305;
        TSContentServerVersion.VERSION60 = 6.0;
        TSContentServerVersion.VERSION65 = 6.5;
    }
}
