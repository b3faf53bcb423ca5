// Stand-in for the content-transfer framework: the servlet the client runtime connects to (mapped in web.xml at
// /servlet/ucf). The runtime comes with the cookie of the web session whose page launched it:
//   cmd=connect&location=             the runtime connects (location: the folder it writes the files named without a
//                                     folder to); the answer is its id (text). The web session gets the
//                                     communication manager (attribute "com.seldevia.ucf").
//   cmd=exchange&uid=                 the runtime sends its answers to the batch it took last (none: empty body)
//                                     and gets the next batch of requests (204: none came within the wait).
//   cmd=file&uid=&request=&attachment=   a file the server sends with a request of the batch.
//   cmd=upload&uid=&request=          a file the runtime sends with its answer to a request of the batch.
//   cmd=disconnect&uid=               the runtime leaves.
// Batches and answers are written with DataOutputStream: a batch is the request count, then per request its command,
// its parameter count, each parameter (a flag whether it is set, then the text) and its attachment count; the
// answers are their count, then per answer the error count, each error's code and message, the value count and
// each value.
package com.seldevia.ucf.server.transport.impl;

import com.seldevia.ucf.server.transport.IServerRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ClientConnector extends HttpServlet
{
    /** How long an exchange waits for the next batch before answering 204 (milliseconds). */
    private static final long EXCHANGE_WAIT = 20000;

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        HttpSession webSession = request.getSession(false);
        if (webSession == null)
        {
            response.sendError(HttpServletResponse.SC_GONE, "No web session");
            return;
        }
        String cmd = request.getParameter("cmd");
        if ("connect".equals(cmd))
        {
            CommManager manager;
            synchronized (webSession)
            {
                manager = (CommManager)webSession.getAttribute(CommManager.SESSION_ATTRIBUTE);
                if (manager == null)
                {
                    manager = new CommManager();
                    webSession.setAttribute(CommManager.SESSION_ATTRIBUTE, manager);
                }
            }
            response.setContentType("text/plain");
            response.getWriter().write(manager.connect(request.getParameter("location")));
            return;
        }
        CommManager manager = (CommManager)webSession.getAttribute(CommManager.SESSION_ATTRIBUTE);
        String uid = request.getParameter("uid");
        ServerSession session = manager != null ? manager.getConnected(uid) : null;
        if (session == null)
        {
            response.sendError(HttpServletResponse.SC_GONE, "No such client runtime");
            return;
        }
        try
        {
            if ("exchange".equals(cmd))
                exchange(session, request, response);
            else if ("file".equals(cmd))
                sendFile(session, request, response);
            else if ("upload".equals(cmd))
                receiveFile(session, request, response);
            else if ("disconnect".equals(cmd))
                manager.disconnect(uid);
            else
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown command " + cmd);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
        }
    }

    private void exchange(ServerSession session, HttpServletRequest request, HttpServletResponse response)
        throws IOException, InterruptedException
    {
        List<ServerResponse> answers = readAnswers(request.getInputStream());
        List<IServerRequest> batch = session.exchange(answers, EXCHANGE_WAIT);
        if (batch == null)
        {
            response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            return;
        }
        response.setContentType("application/octet-stream");
        DataOutputStream out = new DataOutputStream(response.getOutputStream());
        out.writeInt(batch.size());
        for (IServerRequest serverRequest : batch)
        {
            out.writeUTF(serverRequest.getCommand());
            List<String> parameters = serverRequest.getParameters();
            out.writeInt(parameters.size());
            for (String parameter : parameters)
            {
                out.writeBoolean(parameter != null);
                out.writeUTF(parameter != null ? parameter : "");
            }
            out.writeInt(serverRequest.getAttachmentFiles().size());
        }
        out.flush();
    }

    private static List<ServerResponse> readAnswers(InputStream body) throws IOException
    {
        DataInputStream in = new DataInputStream(body);
        int count;
        try
        {
            count = in.readInt();
        }
        catch (EOFException e)
        {
            return null;
        }
        List<ServerResponse> answers = new ArrayList<ServerResponse>(count);
        for (int i = 0; i < count; i++)
        {
            ServerResponse answer = new ServerResponse();
            for (int n = in.readInt(); n > 0; n--)
                answer.addError(in.readUTF(), in.readUTF());
            for (int n = in.readInt(); n > 0; n--)
                answer.addParameter(in.readUTF());
            answers.add(answer);
        }
        return answers;
    }

    private void sendFile(ServerSession session, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        File file = session.getAttachment(intParameter(request, "request"), intParameter(request, "attachment"));
        if (file == null || !file.isFile())
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        response.setContentType("application/octet-stream");
        response.setContentLength((int)file.length());
        Files.copy(file.toPath(), response.getOutputStream());
    }

    private void receiveFile(ServerSession session, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        File file = File.createTempFile("upload", ".bin", session.getTempWorkingDir());
        Files.copy(request.getInputStream(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        session.putUpload(intParameter(request, "request"), file);
        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
    }

    private static int intParameter(HttpServletRequest request, String name)
    {
        try
        {
            return Integer.parseInt(request.getParameter(name));
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }
}
