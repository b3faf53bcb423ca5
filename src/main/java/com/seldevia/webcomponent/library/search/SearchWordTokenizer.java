package com.seldevia.webcomponent.library.search;

import java.util.StringTokenizer;

/**
 * Strings would be split up considering several UNICODE chars as delimeters.
 *
 */
public class SearchWordTokenizer  extends StringTokenizer
 {
    //We don't consider punctuation chars in search tokens
    private static String getContainedSpaceChars(String value)
    {
        char[] vars = value.toCharArray();

        // Sized for the worst case: every input char is a distinct space, plus the leading ' '.
        char[] spaces = new char[ vars.length + 1 ];
        int count = 1;  // always consier ' ' as a delimiter
        spaces[0] = ' ';

        for (int i = 0; i < vars.length; i++)
        {
            char var = vars[i];
            if ( Character.isSpaceChar(var) )
            {
                int j;
                // Linear scan skips chars already recorded, so each delimiter appears once.
                for (j = 0; j < count && var != spaces[j]; j++);

                if (j == count)
                {
                    spaces[count] = var;
                    count++;
                }
            }
        }

        return new String(spaces, 0, count);
    }

    public SearchWordTokenizer(String toDecomposes)
    {
        this(toDecomposes, false);
    }

    public SearchWordTokenizer(String toDecomposes, boolean returnSeparators)
    {
        super(toDecomposes, getContainedSpaceChars(toDecomposes), returnSeparators);
    }
}
