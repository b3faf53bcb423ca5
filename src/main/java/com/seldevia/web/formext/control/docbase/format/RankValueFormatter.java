/*
 * Draws a numeric rank as a small HTML bar. It is a 50-wide table whose first cell takes the rank
 * times 100 as its percentage width; null or empty input gives an empty string.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.web.form.control.format.ValueFormatter;

public class RankValueFormatter extends ValueFormatter {
    public String  format(String strRank) {
        String strResult = "";

        if (strRank != null) {
            if (strRank.length() != 0) {
                // Non-numeric text throws NumberFormatException, which this method does not catch.
                float value = new Float(strRank).floatValue();
                int iPercent = 0;

                if (value != 0.0f) {
                    // Truncates toward zero: a rank of 0.374 gives 37 percent, and 1.0 gives 100.
                    iPercent = (int)(value * 100);
                }

                StringBuffer buf = new StringBuffer(128);
                buf.append("<table class='defaultRankValueFormatterTableStyle' border=0 cellpadding=0 cellspacing=0 width='50'><tr><td width='");
                buf.append(iPercent);
                buf.append("%' class='defaultRankValueFormatterCellStyle'>&nbsp;</td>");
                // At exactly 100 percent the filled cell takes the whole width, so the spacer cell
                // is left out.
                if (iPercent != 100) {
                    buf.append("<td><font class='defaultRankValueFormatterCellSpaceStyle'>&nbsp;</font></td>");
                }
                buf.append("</tr></table>");

                strResult = buf.toString();
            }
        }

        return strResult;
    }
}
