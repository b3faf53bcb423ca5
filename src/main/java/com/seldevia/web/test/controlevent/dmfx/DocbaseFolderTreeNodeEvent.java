package com.seldevia.web.test.controlevent.dmfx;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.DocbaseFolderTreeNode;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.dmf.TreeNodeEvent;

import java.util.StringTokenizer;

/**
 * Wraps a generic tree node event, building the node id a docbase folder tree expects from
 * docbase, repository node name and folder object ids.
 */
public class DocbaseFolderTreeNodeEvent extends ClientEvent
{
  private TreeNodeEvent m_event = null;


  public DocbaseFolderTreeNodeEvent( TreeNodeEvent.Type nodeEventType, DocbaseFolderTreeNode folderNode )
  {
    m_event = new TreeNodeEvent( nodeEventType, folderNode );
  }


  /**
   * Generate test event for the docbase folder tree node identified by docbase and folder path.
   *
   * @param nodeEventType The tree node event type.
   * @param component The component that contains the tree.
   * @param treeName The tree control name.
   * @param docbase The docbase; the current docbase is used if empty.
   * @param repositoryName The repository node name.
   * @param folderPath The folder path, separated by "/".
   */
  public DocbaseFolderTreeNodeEvent( TreeNodeEvent.Type nodeEventType, Component component, String treeName, String docbase, String repositoryName, String folderPath )
  {
    StringBuffer sbuf = null;

    if( docbase == null || docbase.length() == 0 )
    {
      docbase = SessionManagerHttpBinding.getCurrentDocbase();
    }

    // With an empty or null folder path no lookup happens, and the node id is only
    // "docbase.repositoryName".
    if( folderPath != null && folderPath.length() > 0 )
    {
      // Empty segments are dropped, so "/a//b/" resolves the same as "a/b".
      StringTokenizer tokenizer = new StringTokenizer( folderPath, "/", false  );
      String[] folders = new String[ tokenizer.countTokens() ];
      int i =0;
      while( tokenizer.hasMoreTokens() )
      {
        folders[i] = tokenizer.nextToken();
        i++;
      }

      IDfSession dfSession = null;
      try
      {
        dfSession = SessionManagerHttpBinding.getSessionManager().getSession( docbase );
        boolean bFound = true;
        boolean bFirst = true;
        sbuf = new StringBuffer();
        String path = "";
        for( i=0; i< folders.length; i++ )
        {
          // Each step looks up the cumulative path, so "a/b" queries "/a" then "/a/b" and ids join
          // as "id_a.id_b".
          path += ("/" + folders[i] );
          IDfSysObject folder = (IDfSysObject)dfSession.getObjectByPath( path );
          if( folder != null )
          {
            bFound = true;
            if( bFirst )
            {
              bFirst = false;
            }
            else
            {
              sbuf.append( "." );
            }
            sbuf.append( folder.getObjectId().getId() );
          }
          else
          {
            // Only the result for the last segment decides failure, because a later hit sets the
            // flag back to true; missing intermediate folders are skipped.
            bFound = false;
          }
        }
        if( !bFound )
        {
          throw new TestCaseError( "fail to retrieve folder id for '" + path + "' from docbase " + docbase );
        }
      }
      catch( DfException e )
      {
        throw new TestCaseError( e );
      }
      finally
      {
        // The session is released on both success and error paths.
        if( dfSession != null )
        {
          SessionManagerHttpBinding.getSessionManager().release( dfSession );
        }
      }
    }

    String nodeId = null;
    if( sbuf != null )
    {
      nodeId = docbase + "." + repositoryName + "." + sbuf;
    }
    else
    {
      nodeId = docbase + "." + repositoryName;
    }

    m_event = new TreeNodeEvent( nodeEventType, component, treeName, nodeId );
  }


  /**
   * Get test JavaScript for this event.
   *
   * @return Test JavaScript.
   */
  public String getJavaScript()
  {
    return m_event.getJavaScript();
  }

}
