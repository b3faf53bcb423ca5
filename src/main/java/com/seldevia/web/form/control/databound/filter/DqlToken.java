/*
 * Holds one token with the source query text it came from and its start and end offsets there, so
 * callers can ask for either the token text or the slice of source it covered.
 */
package com.seldevia.web.form.control.databound.filter;

import java.io.Serializable;

class DqlToken implements Serializable, Cloneable{

      private String      m_strToken;
      private String      m_strSrcDql;
      private int         m_idxStartPos;
      private int         m_idxEndPos;

      protected DqlToken(String token, int startPos, int endPos, String srcDql){
           m_strToken = token;
           m_idxStartPos = startPos;
           m_idxEndPos = endPos;
           m_strSrcDql = srcDql;
      }

      public String getToken(){
           return (m_strToken == null) ? "" : m_strToken;
      }

      public String getTokenDql(){
           // The source slice is used only for a non-null source, a start of at least 0 and an end
           // strictly after the start; e.g. start 4 and end 9 give five characters, while equal
           // offsets fall back to the token text.
           if ( (m_strSrcDql != null) && (m_idxStartPos >= 0) && (m_idxEndPos > m_idxStartPos) ){
                return ( m_strSrcDql.substring( m_idxStartPos, m_idxEndPos ) );
           }else{
                return (getToken());
           }
      }

      public String getSrcDql(){
           return (m_strSrcDql);
      }

      public int getSrcStartPos(){
           return (m_idxStartPos);
      }

      public int getSrcEndPos(){
           return (m_idxEndPos);
      }

      public Object clone(){
           try{
                return super.clone();
           }catch (CloneNotSupportedException e){
                // this should never happen
                throw new InternalError(e.toString());
           }
      }
}
