/*
 * Splits a DQL string into tokens and groups token lists at top-level separators. getNextToken
 * skips whitespace, then reads one token: a quoted literal, an operator or punctuation mark, a
 * number, or a run of other characters. It records the source range of each token. getAllTokens
 * chains calls by passing each token's end position back in until none remain. The two split
 * methods walk a token list and track bracket depth, so separators inside parentheses or square
 * brackets are ignored. The quote set in m_strQuotes is the only per-instance state; the compiled
 * number patterns are static and shared, so access to them is synchronized.
 */
package com.seldevia.web.form.control.databound.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.regexp.RE;

class DqlLexer implements Serializable {
  protected static final String STR_QUOTES = "'\"";
  private static final String STR_TOKEN_CHARS = ",()[];";
  /**
   * Longer operators come before their one-character prefixes because getUniqueTokenSepeartor
   * takes the first match, so "<=" is read whole rather than as "<" then "=".
   */
  private static final String[] STR_TOKEN_OPERATORS_UNIQUE = {"&&", "==", "!=", ">=", "<=", "<>", ":=", "||", "**", "~=", "^=", "&", "=", "!", ">", "<", "*", "/", "%"};
  /**
   * These three also end a word, but they are tried only after number detection, so the dot in
   * "1.5" or a leading ".5" stays inside the number.
   */
  private static final String[] STR_TOKEN_OPERATORS_NOTUNIQUE = {"+", "-", "."};
  /**
   * setQuotes replaces this set; an empty set means no character opens a literal.
   */
  private String m_strQuotes = "'\"";
  /**
   * Tried in order by getNumberToken: digits with an optional fraction and exponent such as
   * "1.5e-3", a fraction without an integer part such as ".25", then a plain digit run.
   */
  private static String[] STR_PATTERN_NUMMERICAL = {"[0-9]+\\.?[0-9]*([eE][\\-\\+]?[0-9]+)?", "\\.[0-9]+([eE][\\-\\+]?[0-9]+)?", "[0-9]+"};
  /**
   * Compiled once in the static block. An RE object keeps its last match, so getNumberToken locks
   * the array from match through getParen.
   */
  private static RE[] RE_PATTERN_NUMMERICAL;
  protected static final String STR_KEYWORD_SELECT = "SELECT";
  protected static final String STR_KEYWORD_ALL = "ALL";
  protected static final String STR_KEYWORD_DISTINCT = "DISTINCT";
  protected static final String STR_KEYWORD_AS = "AS";
  protected static final String STR_KEYWORD_FROM = "FROM";
  protected static final String STR_KEYWORD_PUBLIC = "PUBLIC";
  protected static final String STR_KEYWORD_WITH = "WITH";
  protected static final String STR_KEYWORD_IN = "IN";
  protected static final String STR_KEYWORD_DOCUMENT = "DOCUMENT";
  protected static final String STR_KEYWORD_ASSEMBLY = "ASSEMBLY";
  protected static final String STR_KEYWORD_SEARCH = "SEARCH";
  protected static final String STR_KEYWORD_WHERE = "WHERE";
  protected static final String STR_KEYWORD_GROUP = "GROUP";
  protected static final String STR_KEYWORD_BY = "BY";
  protected static final String STR_KEYWORD_HAVING = "HAVING";
  protected static final String STR_KEYWORD_UNION = "UNION";
  protected static final String STR_KEYWORD_ORDER = "ORDER";
  protected static final String STR_KEYWORD_ENABLE = "ENABLE";
  protected static final String STR_KEYWORD_FOR = "FOR";
  /**
   * Two-token sequences in the shape that splitTokensBySequentialSeperators takes, filled in the
   * static block.
   */
  protected static final String[] STR_KEYWORD_GROUP_BY;
  protected static final String[] STR_KEYWORD_ORDER_BY;
  protected static final String[] STR_KEYWORD_IN_DOCUMENT;
  protected static final String[] STR_KEYWORD_IN_ASSEMBLY;
  protected static final HashSet SET_DQL_COMPUTED_ATTR = new HashSet();

  /**
   * Returns the next token at or after startOffset, or null when only whitespace remains. The
   * token's source start is startOffset itself, before whitespace is skipped, so its range covers
   * leading spaces. Its end is the offset just past the token, which getAllTokens passes back in.
   */
  public DqlToken getNextToken(String str, int startOffset) {
    int startPos = startOffset;
    int offset = escapeSpaces(str, startOffset);
    if (offset < 0) {
      return null;
    }

    StringBuffer tokenText = new StringBuffer();

    char charBegin = str.charAt(offset);
    boolean isInQuote = false;

    // An opening quote switches to literal mode; the token keeps its quote characters.
    if (this.m_strQuotes.indexOf(charBegin) != -1) {
      isInQuote = true;
      tokenText.append(charBegin);
      offset++;
    }

    int len = str.length();
    while (offset < len) {
      char unicode = str.charAt(offset);
      if (!isInQuote) {
        // Whitespace, a quote, punctuation or a unique operator ends the current word. If nothing
        // has been collected yet, the separator itself becomes the token: "a>=b" gives "a", then
        // ">=", then "b".
        String strPattern = getUniqueTokenSepeartor(str, offset);
        if (strPattern != null) {
          if (tokenText.length() == 0) {
            tokenText.append(strPattern);
            offset += strPattern.length();
          }
          break;
        }
        // A number is tried only at the very start of a token, so in "x1.5" the dot ends the word
        // "x1".
        if (tokenText.length() == 0) {
          strPattern = getNumberToken(str, offset);
          if (strPattern != null) {
            tokenText.append(strPattern);
            offset += strPattern.length();
            break;
          }
        }
        strPattern = getAllTokenSepeartor(str, offset);
        if (strPattern != null) {
          if (tokenText.length() == 0) {
            tokenText.append(strPattern);
            offset += strPattern.length();
          }
          break;
        }
        tokenText.append(unicode);
        offset++;
      }
      else {
        if (this.m_strQuotes.indexOf(unicode) != -1) {
          // Only the opening quote character can end the literal; a different quote character
          // inside it is copied as text.
          if (unicode == tokenText.charAt(0)) {
            // a doubled quote is an escaped quote inside the literal
            if ((offset < len - 1) && (str.charAt(offset + 1) == unicode)) {
              tokenText.append(unicode);
              tokenText.append(unicode);
              offset += 2;
              continue;
            }
            // A single matching quote closes the literal. For 'it''s' the token is the whole text,
            // with the outer quotes and the doubled quote kept.
            tokenText.append(unicode);
            offset++;
            break;
          }
        }
        tokenText.append(unicode);
        offset++;
      }
    }
    // If the input ends inside a literal, the unclosed literal is returned as it stands.
    return new DqlToken(tokenText.toString(), startPos, offset, str);
  }

  /**
   * Stops when getNextToken returns null, which happens for an empty or all-whitespace tail.
   */
  public List<DqlToken> getAllTokens(String str, int startOffset) {
    List result = new ArrayList(32);
    for (DqlToken token = getNextToken(str, startOffset); token != null; token = getNextToken(str, token.getSrcEndPos())) {
      result.add(token);
    }
    return result;
  }

  /**
   * Splits at each top-level token equal to seperator. The separator opens the next group instead
   * of closing the previous one, and empty groups are dropped. Example: a , b ( c , d ) with ","
   * gives [a] and [, b ( c , d )], because the inner comma is at depth 1.
   */
  public List<List<DqlToken>> splitTokensBySeperator(List<DqlToken> tokens, String seperator, boolean isCaseSensitive) {
    ArrayList result = new ArrayList(10);
    List list = new ArrayList(tokens.size());
    // Round and square brackets share one counter. Bracket tokens always go into the current group
    // and are never tested as separators.
    int brackDepth = 0;
    for (DqlToken token : tokens) {
      String strText = token.getToken();
      if ((strText.equals("(")) || (strText.equals("["))) {
        brackDepth++;
        list.add(token);
        continue;
      }
      if ((strText.equals(")")) || (strText.equals("]"))) {
        brackDepth--;
        list.add(token);
        continue;
      }
      if (brackDepth != 0) {
        list.add(token);
      }
      else {
        boolean isMatched = false;
        if (isCaseSensitive)
          isMatched = strText.equals(seperator);
        else {
          isMatched = strText.equalsIgnoreCase(seperator);
        }
        if (isMatched) {
          if (list.size() > 0) {
            result.add(list);
          }
          list = new ArrayList(10);
        }

        list.add(token);
      }
    }
    if (list.size() > 0) {
      result.add(list);
    }
    return result;
  }

  /**
   * Like splitTokensBySeperator, but the separator is a run of tokens such as
   * STR_KEYWORD_GROUP_BY. When the whole run matches from a top-level token, that token opens a
   * new group and the rest of the run follows it as ordinary tokens. Example: select a from t
   * group by x with {GROUP, BY}, case-insensitive, gives [select a from t] and [group by x].
   */
  public List<List<DqlToken>> splitTokensBySequentialSeperators(List<DqlToken> tokens, String[] seperators, boolean isCaseSensitive) {
    ArrayList result = new ArrayList(10);
    List list = new ArrayList(tokens.size());
    int brackDepth = 0;
    // Position of the current token in tokens. It advances for bracket tokens too, so the
    // lookahead through tokens.get(i + index) reads the right neighbours.
    int index = -1;
    for (DqlToken token : tokens) {
      index++;
      String strText = token.getToken();
      if ((strText.equals("(")) || (strText.equals("["))) {
        brackDepth++;
        list.add(token);
        continue;
      }
      if ((strText.equals(")")) || (strText.equals("]"))) {
        brackDepth--;
        list.add(token);
        continue;
      }
      if (brackDepth != 0) {
        list.add(token);
      }
      else {
        boolean isMatched = false;
        if (isCaseSensitive) {
          // The size test that follows keeps the lookahead inside the list, so a run cut off by
          // the end of the list never matches.
          if (strText.equals(seperators[0]))
            if (tokens.size() >= index + seperators.length) {
              isMatched = true;
              for (int i = 1; i < seperators.length; i++) {
                strText = tokens.get(i + index).getToken();
                if (!strText.equals(seperators[i])) {
                  isMatched = false;
                  break;
                }
              }
            }
        }
        else if (strText.equalsIgnoreCase(seperators[0]))
          if (tokens.size() >= index + seperators.length) {
            isMatched = true;
            for (int i = 1; i < seperators.length; i++) {
              strText = tokens.get(i + index).getToken();
              if (!strText.equalsIgnoreCase(seperators[i])) {
                isMatched = false;
                break;
              }
            }
          }
        if (isMatched) {
          if (list.size() > 0) {
            result.add(list);
          }

          list = new ArrayList(10);
        }

        list.add(token);
      }
    }
    if (list.size() > 0) {
      result.add(list);
    }
    return result;
  }

  private boolean isSpaceChar(char unicode) {
    // Character.isSpaceChar covers only Unicode space separators, so tab, carriage return, newline
    // and form feed are added here.
    return (unicode == '\r') || (unicode == '\n') || (unicode == '\f') || (unicode == '\t') || (Character.isSpaceChar(unicode));
  }

  /**
   * Returns the first non-whitespace index at or after start. Returns -1 when none is left,
   * including when start is already at or past the end.
   */
  private int escapeSpaces(String str, int start) {
    int len = str.length();
    for (; (start < len) && (isSpaceChar(str.charAt(start))); 
      start++);
    if (start >= len)
      start = -1;
    return start;
  }

  /**
   * Returns the text of the first pattern whose match begins at start and is followed by the end
   * of the string or a separator, else null. In "3.5)" the first pattern gives "3.5", followed by
   * ")". In "12ab" every match is followed by a letter, so null is returned and "12ab" is read as
   * one word.
   */
  private String getNumberToken(String str, int start) {
    String strResult = null;
    char charTest = str.charAt(start);
    // A leading sign passes this test, but no pattern begins with a sign, so "-5" yields no number
    // here and the minus is then read as an operator.
    if ((charTest == '+') || (charTest == '-') || (charTest == '.') || ((charTest >= '0') && (charTest <= '9'))) {
      int len = str.length();
      synchronized (RE_PATTERN_NUMMERICAL) {
      for (int i = 0; i < RE_PATTERN_NUMMERICAL.length; i++)
        if (RE_PATTERN_NUMMERICAL[i].match(str, start)) {
          String strPresent = RE_PATTERN_NUMMERICAL[i].getParen(0);
          // Keeps only a match whose text begins exactly at start.
          if (str.startsWith(strPresent, start)) {
            start += strPresent.length();
            // Rejects a number glued to letters, so a name with leading digits stays one word.
            if ((start == len) || (getAllTokenSepeartor(str, start) != null)) {
              strResult = strPresent;
              break;
            }
          }
        }
      }
    }
    return strResult;
  }

  /**
   * A whitespace, quote or punctuation character is returned as a one-character string. Any other
   * character returns the first unique operator starting there, or null.
   */
  private String getUniqueTokenSepeartor(String str, int start) {
    String strResult = null;
    char charTest = str.charAt(start);
    if ((!isSpaceChar(charTest)) && (this.m_strQuotes.indexOf(charTest) == -1) && (",()[];".indexOf(charTest) == -1)) {
      for (int i = 0; i < STR_TOKEN_OPERATORS_UNIQUE.length; i++) {
        if (str.startsWith(STR_TOKEN_OPERATORS_UNIQUE[i], start)) {
          strResult = STR_TOKEN_OPERATORS_UNIQUE[i];
          break;
        }
      }
    }
    else {
      strResult = Character.toString(charTest);
    }
    return strResult;
  }

  /**
   * Each of the three extra separators is a different single character, so at most one can match.
   */
  private String getAllTokenSepeartor(String str, int start) {
    String strResult = getUniqueTokenSepeartor(str, start);
    if (strResult == null)
    {
      for (int i = 0; i < STR_TOKEN_OPERATORS_NOTUNIQUE.length; i++) {
        if (str.startsWith(STR_TOKEN_OPERATORS_NOTUNIQUE[i], start))
          strResult = STR_TOKEN_OPERATORS_NOTUNIQUE[i];
      }
    }
    return strResult;
  }

  /**
   * A null set is stored as empty, so the indexOf checks on m_strQuotes never see null.
   */
  public void setQuotes(String strQuotes) {
    if (strQuotes == null)
      this.m_strQuotes = "";
    else
      this.m_strQuotes = strQuotes;
  }

  static
  {
    // A pattern that fails to compile is rethrown unchecked, so class initialisation fails instead
    // of leaving null entries in the pattern array.
    try
    {
      RE_PATTERN_NUMMERICAL = new RE[STR_PATTERN_NUMMERICAL.length];
      for (int i = 0; i < STR_PATTERN_NUMMERICAL.length; i++)
        RE_PATTERN_NUMMERICAL[i] = new RE(STR_PATTERN_NUMMERICAL[i]);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }

    STR_KEYWORD_GROUP_BY = new String[]{"GROUP", "BY"};
    STR_KEYWORD_ORDER_BY = new String[]{"ORDER", "BY"};
    STR_KEYWORD_IN_DOCUMENT = new String[]{"IN", "DOCUMENT"};
    STR_KEYWORD_IN_ASSEMBLY = new String[]{"IN", "ASSEMBLY"};

    SET_DQL_COMPUTED_ATTR.add("contain_id");
    SET_DQL_COMPUTED_ATTR.add("contentid");
    SET_DQL_COMPUTED_ATTR.add("mcontentid");
    SET_DQL_COMPUTED_ATTR.add("depth");
    SET_DQL_COMPUTED_ATTR.add("dm_session_dd_locale");
    SET_DQL_COMPUTED_ATTR.add("hits");
    SET_DQL_COMPUTED_ATTR.add("mhits");
    SET_DQL_COMPUTED_ATTR.add("iscurrent");
    SET_DQL_COMPUTED_ATTR.add("ispublic");
    SET_DQL_COMPUTED_ATTR.add("isreplica");
    SET_DQL_COMPUTED_ATTR.add("objtype");
    SET_DQL_COMPUTED_ATTR.add("offset");
    SET_DQL_COMPUTED_ATTR.add("page_no");
    SET_DQL_COMPUTED_ATTR.add("parent");
    SET_DQL_COMPUTED_ATTR.add("position");
    SET_DQL_COMPUTED_ATTR.add("score");
    SET_DQL_COMPUTED_ATTR.add("mscore");
    SET_DQL_COMPUTED_ATTR.add("summary");
    SET_DQL_COMPUTED_ATTR.add("sysobj_id");
    SET_DQL_COMPUTED_ATTR.add("tag");
    SET_DQL_COMPUTED_ATTR.add("text");
    SET_DQL_COMPUTED_ATTR.add("textpage");
    SET_DQL_COMPUTED_ATTR.add("thumbnail_url");
    SET_DQL_COMPUTED_ATTR.add("user");
  }
}
