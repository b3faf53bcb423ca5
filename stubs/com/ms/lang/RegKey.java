// Stand-in for the registry key class of another vendor's Java VM: keys and values live in an in-memory
// registry of this JVM (one tree per root id), so what is written reads back, enumerates and deletes.
package com.ms.lang;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RegKey
{
    /** Access codes: open an existing key for reading, for writing, for both; or create it if missing. */
    public static final int KEYOPEN_READ = 1;
    public static final int KEYOPEN_WRITE = 2;
    public static final int KEYOPEN_ALL = 3;
    public static final int KEYOPEN_CREATE = 4;

    /** Value types. */
    public static final int REG_SZ = 1;
    public static final int REG_EXPAND_SZ = 2;
    public static final int REG_BINARY = 3;
    public static final int REG_DWORD = 4;

    private static final Object LOCK = new Object();
    /**
     * The trees start empty each time this JVM starts and are gone when it ends, and no other
     * process sees them, unlike the Windows registry, which keeps its keys across runs and shares
     * them between processes.
     */
    private static final Map<Integer, Node> ROOTS = new LinkedHashMap<Integer, Node>();

    private Node m_node;
    private final int m_access;
    private boolean m_closed;

    /**
     * Opens (or with KEYOPEN_CREATE creates) the key at the path under the given root.
     * Path elements are separated by backslashes and compared ignoring case.
     */
    public RegKey(int root, String subKey, int access) throws RegKeyException
    {
        synchronized (LOCK)
        {
            Node rootNode = ROOTS.get(Integer.valueOf(root));
            if (rootNode == null)
            {
                rootNode = new Node(null, "");
                ROOTS.put(Integer.valueOf(root), rootNode);
            }
            m_node = open(rootNode, subKey, access);
        }
        m_access = access;
    }

    /**
     * Opens (or with KEYOPEN_CREATE creates) the key at the path under the given open key.
     */
    public RegKey(RegKey parent, String subKey, int access) throws RegKeyException
    {
        synchronized (LOCK)
        {
            m_node = open(parent.node(), subKey, access);
        }
        m_access = access;
    }

    /** Releases the key; later calls on it fail. */
    public void close()
    {
        m_closed = true;
    }

    public RegQueryInfo queryInfo() throws RegKeyException
    {
        synchronized (LOCK)
        {
            Node n = node();
            RegQueryInfo info = new RegQueryInfo();
            info.subKeys = n.children.size();
            info.values = n.values.size();
            return info;
        }
    }

    /** Name of the sub-key at the index, in creation order. */
    public String enumKey(int index) throws RegKeyException
    {
        synchronized (LOCK)
        {
            List<Node> children = new ArrayList<Node>(node().children.values());
            if (index < 0 || index >= children.size())
                throw new RegKeyException("No sub-key at index " + index);
            return children.get(index).name;
        }
    }

    /** The value at the index, in creation order. */
    public RegKeyEnumValue enumValue(int index) throws RegKeyException
    {
        synchronized (LOCK)
        {
            List<Value> values = new ArrayList<Value>(node().values.values());
            if (index < 0 || index >= values.size())
                throw new RegKeyException("No value at index " + index);
            return values.get(index).toEnumValue();
        }
    }

    /** Enumerates the values of this key as they are now. */
    public RegKeyValueEnumerator values() throws RegKeyException
    {
        synchronized (LOCK)
        {
            List<RegKeyEnumValue> list = new ArrayList<RegKeyEnumValue>();
            for (Value v : node().values.values())
                list.add(v.toEnumValue());
            return new RegKeyValueEnumerator(list);
        }
    }

    public void deleteValue(String name) throws RegKeyException
    {
        synchronized (LOCK)
        {
            checkWrite();
            if (node().values.remove(lower(name)) == null)
                throw new RegKeyException("No value named " + name);
        }
    }

    /** Deletes the sub-key and everything below it. */
    public void deleteSubKey(String subKey) throws RegKeyException
    {
        synchronized (LOCK)
        {
            checkWrite();
            if (node().children.remove(lower(subKey)) == null)
                throw new RegKeyException("No sub-key named " + subKey);
        }
    }

    public int getIntValue(String name) throws RegKeyException
    {
        synchronized (LOCK)
        {
            Value v = value(name);
            if (v.type != REG_DWORD)
                throw new RegKeyException("Value " + name + " is not a number");
            return ((Integer) v.data).intValue();
        }
    }

    public String getStringValue(String name) throws RegKeyException
    {
        synchronized (LOCK)
        {
            Value v = value(name);
            if (v.type != REG_SZ && v.type != REG_EXPAND_SZ)
                throw new RegKeyException("Value " + name + " is not a string");
            return (String) v.data;
        }
    }

    public byte[] getBinaryValue(String name) throws RegKeyException
    {
        synchronized (LOCK)
        {
            Value v = value(name);
            if (v.type != REG_BINARY)
                throw new RegKeyException("Value " + name + " is not binary");
            return ((byte[]) v.data).clone();
        }
    }

    public void setValue(String name, int data) throws RegKeyException
    {
        put(name, REG_DWORD, Integer.valueOf(data));
    }

    public void setValue(String name, String data) throws RegKeyException
    {
        put(name, REG_SZ, data);
    }

    public void setValue(String name, byte[] data) throws RegKeyException
    {
        put(name, REG_BINARY, data.clone());
    }

    private void put(String name, int type, Object data) throws RegKeyException
    {
        synchronized (LOCK)
        {
            checkWrite();
            Node n = node();
            n.values.put(lower(name), new Value(name, type, data));
        }
    }

    private Value value(String name) throws RegKeyException
    {
        Value v = node().values.get(lower(name));
        if (v == null)
            throw new RegKeyException("No value named " + name);
        return v;
    }

    private Node node() throws RegKeyException
    {
        if (m_closed)
            throw new RegKeyException("Key is closed");
        if (m_node.isDeleted())
            throw new RegKeyException("Key has been deleted");
        return m_node;
    }

    private void checkWrite() throws RegKeyException
    {
        if (m_access == KEYOPEN_READ)
            throw new RegKeyException("Key is open for reading only");
    }

    private static Node open(Node from, String path, int access) throws RegKeyException
    {
        Node n = from;
        if (path != null)
        {
            String[] parts = path.split("\\\\");
            for (int i = 0; i < parts.length; i++)
            {
                if (parts[i].length() == 0)
                    continue;
                Node child = n.children.get(lower(parts[i]));
                if (child == null)
                {
                    if (access != KEYOPEN_CREATE)
                        throw new RegKeyException("Key not found: " + path);
                    child = new Node(n, parts[i]);
                    n.children.put(lower(parts[i]), child);
                }
                n = child;
            }
        }
        return n;
    }

    private static String lower(String s)
    {
        return s == null ? "" : s.toLowerCase();
    }

    private static class Node
    {
        final Node parent;
        final String name;
        final Map<String, Node> children = new LinkedHashMap<String, Node>();
        final Map<String, Value> values = new LinkedHashMap<String, Value>();

        Node(Node parent, String name)
        {
            this.parent = parent;
            this.name = name;
        }

        /** A node is gone once it (or a parent) was removed from its parent. */
        boolean isDeleted()
        {
            for (Node n = this; n.parent != null; n = n.parent)
            {
                if (n.parent.children.get(lower(n.name)) != n)
                    return true;
            }
            return false;
        }
    }

    private static class Value
    {
        final String name;
        final int type;
        final Object data;

        Value(String name, int type, Object data)
        {
            this.name = name;
            this.type = type;
            this.data = data;
        }

        RegKeyEnumValue toEnumValue()
        {
            switch (type)
            {
                case REG_DWORD:
                    return new RegKeyEnumValueInt(name, ((Integer) data).intValue());
                case REG_BINARY:
                    return new RegKeyEnumValueByteArray(name, ((byte[]) data).clone());
                default:
                    return new RegKeyEnumValueString(name, type, (String) data);
            }
        }
    }
}
