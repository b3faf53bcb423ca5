/*
 * Fetches files from the client over a UCF server session and attaches each downloaded copy to its
 * matching client/server file entry. doUploadFiles installs the shared notification monitor on the
 * session, queues one get-file request per entry that has a client file, and runs them as one
 * batch. It then walks the request/response pairs: errors are reported to the monitor at severity
 * 4, and successful responses are written to a temp file in the session's working directory. Each
 * temp file becomes the server file of the entry whose client path equals the request's source
 * path. The listener setters and getStepCount delegate to the same monitor-support object that the
 * session is given.
 */
package com.seldevia.web.contentxfer.ucf;

import com.seldevia.operations.IDfFile;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.ucf.common.transport.IResponseError;
import com.seldevia.ucf.common.transport.TransportException;
import com.seldevia.ucf.server.transport.IRequestResponseIterator;
import com.seldevia.ucf.server.transport.IRequestResponsePair;
import com.seldevia.ucf.server.transport.IServerResponse;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.ucf.server.transport.requests.spi.IGetFileRequest;
import com.seldevia.web.contentxfer.IPromptEventListener;
import com.seldevia.web.contentxfer.IPromptEventProvider;
import com.seldevia.web.contentxfer.IStepProgressListener;
import com.seldevia.web.contentxfer.IStepProgressProvider;
import com.seldevia.web.util.DfcUtils;

import java.io.File;
import java.io.IOException;

public abstract class UploadFilesProcessor extends UcfProcessorSupport implements IStepProgressProvider, IPromptEventProvider
{

  /**
   * One instance per processor, built with this object as both constructor arguments;
   * doUploadFiles installs it on the session and the listener methods below delegate to it.
   */
  private NotificationMonitorSupport m_monitorSupport = new NotificationMonitorSupport(this, this);

  protected void doUploadFiles(IDfClientServerFile[] serverFiles) throws TransportException, IOException
  {
    // Null or empty input returns before the session is touched, so no monitor is installed and no
    // request is sent.
    if (serverFiles == null || serverFiles.length == 0)
    {
      return;
    }

    IServerSession serverSession = getUcfSession();
    // Must run before execute: the error loop below reads the monitor back from the session.
    serverSession.setNotificationMonitor(getNotificationMonitorSupport());

    // Add get file requests for each of the client files then execute. A
    // response containing the file will be returned for each of the requests.
    for (int i = 0; i < serverFiles.length; i++)
    {
      IDfClientServerFile serverFile = serverFiles[i];
      // Null entries and entries without a client file get no request, so their server file is
      // never set.
      if (serverFile != null && serverFile.getClientFile() != null)
      {
        serverSession.addRequest(serverSession.getRequestFactory().newGetFileRequest(serverFile.getClientFile().getFullPath()));
      }
    }
    IRequestResponseIterator requestResponseIterator = serverSession.execute();

    while (requestResponseIterator.hasNext())
    {
      IRequestResponsePair requestResponsePair = requestResponseIterator.next();

      // Find the IDfClientServerFile corresponding to the request
      IGetFileRequest getFileRequest = (IGetFileRequest) requestResponsePair.getRequest();
      IServerResponse serverResponse = requestResponsePair.getResponse();
      // Any error skips the temp-file step, leaving that entry's server file unset.
      if (serverResponse.getErrorCount() > 0)
      {
        IResponseError[] errors = serverResponse.getErrors();
        for (int i = 0; i < errors.length; i++)
        {
          IResponseError error = errors[i];
          // severity 4: error
          serverSession.getNotificationMonitor().notifyEvent(error.getCode(), error.getMessage(), 4, null);
        }
      }
      else
      {
        // Matching uses exact string equality on full paths; if two entries share a path, both
        // responses map to the first entry and the second stays unset.
        IDfClientServerFile serverFile = findFileClientPath(getFileRequest.getSourceFilePath(), serverFiles);

        // Copy the response to a temp file
        String outputFilePath = File.createTempFile("uploaded", ".tmp", serverSession.getTempWorkingDir()).getAbsolutePath();
        serverResponse.getAttachmentAsFile(outputFilePath);

        serverFile.setServerFile(DfcUtils.getClientX().getContentPackageFactory().newServerFile(outputFilePath));
      }
    }
  }

  /**
   * Linear scan that returns the first non-null entry whose client file's full path equals path,
   * or null if none does; path must be non-null because equals is called on it.
   */
  private IDfClientServerFile findFileClientPath(String path, IDfClientServerFile serverFiles[])
  {
    for (int i = 0; i < serverFiles.length; i++)
    {
      IDfClientServerFile serverFile = serverFiles[i];
      if (serverFile == null)
      {
        continue;
      }
      IDfFile clientFile = serverFile.getClientFile();
      if (clientFile != null && path.equals(clientFile.getFullPath()))
      {
        return serverFile;
      }
    }
    return null;
  }

  public void setStepProgressListener(IStepProgressListener listener)
  {
    getNotificationMonitorSupport().setStepProgressListener(listener);
  }

  public void setPromptEventListener(IPromptEventListener listener)
  {
    getNotificationMonitorSupport().setPromptEventListener(listener);
  }

  public int getStepCount()
  {
    return getNotificationMonitorSupport().getStepCount();
  }

  protected NotificationMonitorSupport getNotificationMonitorSupport()
  {
    return m_monitorSupport;
  }

}
