// Stand-in for the content-transfer client runtime, the maker's desktop program that the launcher applet installs and
// starts on the user's machine. This plain program is started as the launcher starts the runtime, with the address
// of the application and the launcher applet's parameters from the launcher page (NAME=value):
//   java -cp target/classes com.seldevia.ucf.client.runtime.ClientRuntime http://localhost:8080 JSESSN_ID=... CONTX_PATH= UCF_REQ_KEY_VALUE=... USER_LOC_PATH=...
// It connects to the web session (the session's cookie), reports its id to the session as the launcher applet does
// (__dmfUcfClientId) and carries out the server's requests on this machine until the web session ends: it writes the
// files the server sends (export, view, checkout) where the server names them, a file named without a folder in the
// user location (USER_LOC_PATH: the setting application.contentxfer.client.userlocationwindows/unix); it reads the
// files the server asks for (import, check in). It launches no applications and keeps no content registry.
package com.seldevia.ucf.client.runtime;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientRuntime
{
    /** The path (below the application) of the servlet the runtime connects to. */
    private static final String CONNECTOR = "/servlet/ucf";

    private final String m_application;
    private final String m_cookie;
    private final String m_requestKey;
    private final File m_userLocation;
    private String m_uid;

    /**
     * @param args the address of the application (scheme, host and port), then the launcher's parameters as NAME=value
     */
    public ClientRuntime(String[] args)
    {
        if (args.length == 0)
            throw new IllegalArgumentException("usage: ClientRuntime <address of the application> NAME=value ...");
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 1; i < args.length; i++)
        {
            int eq = args[i].indexOf('=');
            if (eq > 0)
                params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        String base = args[0].endsWith("/") ? args[0].substring(0, args[0].length() - 1) : args[0];
        String contextPath = params.containsKey("CONTX_PATH") ? params.get("CONTX_PATH") : "";
        m_application = base + contextPath;
        m_cookie = "JSESSIONID=" + required(params, "JSESSN_ID");
        m_requestKey = params.get("UCF_REQ_KEY_VALUE");
        String location = params.get("USER_LOC_PATH");
        m_userLocation = (location == null || location.length() == 0 || location.equals("null"))
            ? new File(System.getProperty("java.io.tmpdir"), "ucf-client") : new File(location);
    }

    public static void main(String[] args) throws IOException
    {
        ClientRuntime runtime = new ClientRuntime(args);
        System.out.println("Connected to " + runtime.m_application + " as " + runtime.connect() + "; files go to "
            + runtime.m_userLocation);
        runtime.run();
        System.out.println("The web session has ended");
    }

    /** Connects to the web session and reports the runtime's id to it; returns the id. */
    public String connect() throws IOException
    {
        HttpURLConnection connection = open(CONNECTOR + "?cmd=connect&location="
            + URLEncoder.encode(m_userLocation.getAbsolutePath(), "UTF-8"), "POST");
        connection.getOutputStream().close();
        m_uid = new String(read(connection), "UTF-8").trim();
        // as the launcher applet does once the runtime is connected: the id (with the page's request key) goes to
        // the web session
        String id = m_requestKey != null && m_requestKey.length() > 0 ? m_uid + ";" + m_requestKey : m_uid;
        read(open("/wdk/blank.jsp?__dmfUcfClientId=" + URLEncoder.encode(id, "UTF-8"), "GET"));
        return m_uid;
    }

    /** Carries out the server's requests until the web session ends. */
    public void run() throws IOException
    {
        List<Answer> answers = null;
        while (true)
        {
            HttpURLConnection connection = open(CONNECTOR + "?cmd=exchange&uid=" + m_uid, "POST");
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            if (answers != null)
            {
                out.writeInt(answers.size());
                for (Answer answer : answers)
                    answer.write(out);
            }
            out.close();
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_GONE)
                return;
            if (status == HttpURLConnection.HTTP_NO_CONTENT)
            {
                answers = null;
                continue;
            }
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(read(connection)));
            int count = in.readInt();
            answers = new ArrayList<Answer>(count);
            for (int i = 0; i < count; i++)
            {
                String command = in.readUTF();
                List<String> parameters = new ArrayList<String>();
                for (int n = in.readInt(); n > 0; n--)
                {
                    boolean set = in.readBoolean();
                    String value = in.readUTF();
                    parameters.add(set ? value : null);
                }
                int attachments = in.readInt();
                answers.add(carryOut(i, command, parameters, attachments));
            }
        }
    }

    /** Carries out one request of the batch (its index) on this machine. */
    private Answer carryOut(int index, String command, List<String> parameters, int attachments)
    {
        Answer answer = new Answer();
        try
        {
            if (command.equals("PutFile") && attachments > 0)
            {
                File target = resolve(parameters.get(0));
                target.getParentFile().mkdirs();
                InputStream content = open(CONNECTOR + "?cmd=file&uid=" + m_uid + "&request=" + index + "&attachment=0", "GET")
                    .getInputStream();
                try
                {
                    Files.copy(content, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                finally
                {
                    content.close();
                }
                System.out.println("Wrote " + target);
                answer.values.add(target.getAbsolutePath());
            }
            else if (command.equals("GetFile"))
            {
                File source = resolve(parameters.get(0));
                if (!source.isFile())
                {
                    answer.error("ucf.client.file.not.found", "No file " + source);
                }
                else
                {
                    HttpURLConnection connection = open(CONNECTOR + "?cmd=upload&uid=" + m_uid + "&request=" + index, "POST");
                    connection.setFixedLengthStreamingMode(source.length());
                    OutputStream out = connection.getOutputStream();
                    try
                    {
                        Files.copy(source.toPath(), out);
                    }
                    finally
                    {
                        out.close();
                    }
                    read(connection);
                    System.out.println("Sent " + source);
                }
            }
            else if (command.equals("ValidateFilePath"))
            {
                File file = resolve(parameters.get(0));
                File folder = file.getParentFile();
                boolean usable = folder != null && (folder.isDirectory() ? folder.canWrite() : folder.mkdirs());
                answer.values.add(usable ? file.getAbsolutePath() : resolve(parameters.get(1)).getAbsolutePath());
            }
            else if (command.equals("GetApplicationList"))
            {
                // no applications are known on this machine
            }
            else if (command.equals("LaunchApplication"))
            {
                answer.error("ucf.client.launch.not.supported", "This client runtime launches no applications: "
                    + parameters.subList(1, parameters.size()));
            }
            else
            {
                answer.error("ucf.client.command.not.supported", "This client runtime does not carry out " + command);
            }
        }
        catch (IOException e)
        {
            answer.error("ucf.client.io", e.toString());
        }
        return answer;
    }

    /** A client path: as it is when it names a folder, else in the user location. */
    private File resolve(String path)
    {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(m_userLocation, path);
    }

    private HttpURLConnection open(String path, String method) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection)new URL(m_application + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Cookie", m_cookie);
        connection.setUseCaches(false);
        connection.setReadTimeout(60000);
        if (method.equals("POST"))
        {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
        }
        return connection;
    }

    private static byte[] read(HttpURLConnection connection) throws IOException
    {
        int status = connection.getResponseCode();
        if (status >= 400)
            throw new IOException("HTTP " + status + " from " + connection.getURL());
        InputStream in = connection.getInputStream();
        try
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) != -1;)
                buffer.write(chunk, 0, n);
            return buffer.toByteArray();
        }
        finally
        {
            in.close();
        }
    }

    private static String required(Map<String, String> params, String name)
    {
        String value = params.get(name);
        if (value == null || value.length() == 0)
            throw new IllegalArgumentException("The launcher parameter " + name + " is missing");
        return value;
    }

    /** The answer to one request: its errors (code, message) and values. */
    private static final class Answer
    {
        final List<String[]> errors = new ArrayList<String[]>();
        final List<String> values = new ArrayList<String>();

        void error(String code, String message)
        {
            errors.add(new String[] {code, message});
        }

        void write(DataOutputStream out) throws IOException
        {
            out.writeInt(errors.size());
            for (String[] error : errors)
            {
                out.writeUTF(error[0]);
                out.writeUTF(error[1]);
            }
            out.writeInt(values.size());
            for (String value : values)
                out.writeUTF(value);
        }
    }
}
