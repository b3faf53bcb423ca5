// Stand-in for the service libraries: the registry the client asks for services, modules and typed objects.
package com.seldevia.services;

import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfModule;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.services.collaboration.IGovernedObject;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.impl.Delegation;
import com.seldevia.services.impl.TypedObjectImpl;
import com.seldevia.fc.common.DfException;
import com.seldevia.tools.util.DfExtensionRegistry;
import com.seldevia.tools.util.DfObjectExtension;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps the names under which the screens ask the client for a service or module (mostly the service interface's
 * class name) to the stand-in implementing it, and the repository types of the services (rooms, work queues...)
 * to the service interface their objects implement.
 * The repository client calls {@link #newService}, {@link #isKnown}, {@link #wrap}, {@link #unwrap} and
 * {@link #superTypeOf}.
 */
public final class ServiceRegistry
{
    private static final Map<String, Class<? extends AbstractService>> SERVICES = new HashMap<String, Class<? extends AbstractService>>();
    private static final Map<String, TypeBinding> BINDINGS = new HashMap<String, TypeBinding>();
    private static final Map<String, String> SUPER_TYPES = new HashMap<String, String>();
    private static final List<String[]> TYPE_DECLARATIONS = new ArrayList<String[]>();
    private static final List<String[]> STANDARD_ATTRIBUTES = new ArrayList<String[]>();

    private ServiceRegistry()
    {
    }

    private static final class TypeBinding
    {
        final Class<?>[] ifaces;
        final Class<? extends TypedObjectImpl> impl;

        TypeBinding(Class<?>[] ifaces, Class<? extends TypedObjectImpl> impl)
        {
            this.ifaces = ifaces;
            this.impl = impl;
        }
    }

    static
    {
        Registrations.registerAll();
    }

    /**
     * Serves a service or module under a name.
     */
    static void registerService(String name, Class<? extends AbstractService> impl)
    {
        SERVICES.put(name, impl);
    }

    /**
     * Declares a service type: its super type and its own attributes ("name type" or "name type repeating").
     */
    static void declareType(String typeName, String superType, String... attrs)
    {
        String[] decl = new String[attrs.length + 2];
        decl[0] = typeName;
        decl[1] = superType;
        System.arraycopy(attrs, 0, decl, 2, attrs.length);
        TYPE_DECLARATIONS.add(decl);
        SUPER_TYPES.put(typeName, superType);
    }

    /**
     * Makes the objects of a type (and of its sub types) objects of the given service interfaces, the methods of
     * the implementation class (a TypedObjectImpl with a public no-arg constructor) added to the object's own.
     * The bindings of all types of an object's type chain apply (the most specific one first).
     */
    public static void bindType(String typeName, Class<? extends TypedObjectImpl> impl, Class<?>... ifaces)
    {
        BINDINGS.put(typeName, new TypeBinding(ifaces, impl));
    }

    /**
     * Records attributes of a standard type the services use.
     */
    static void standardAttributes(String typeName, String... attrs)
    {
        String[] decl = new String[attrs.length + 2];
        decl[0] = typeName;
        decl[1] = null;
        System.arraycopy(attrs, 0, decl, 2, attrs.length);
        STANDARD_ATTRIBUTES.add(decl);
    }

    /**
     * The service types with their attributes; super types come first. Each entry is
     * {typeName, superTypeName, attrSpec...}, attrSpec being "name type" or "name type repeating".
     */
    public static List<String[]> typeDeclarations()
    {
        List<String[]> all = new ArrayList<String[]>(TYPE_DECLARATIONS);
        all.addAll(DfExtensionRegistry.typeDeclarations());
        return Collections.unmodifiableList(all);
    }

    /**
     * Attributes of standard types the services read and write; each entry is {typeName, null, attrSpec...}.
     */
    public static List<String[]> standardAttributes()
    {
        List<String[]> all = new ArrayList<String[]>(STANDARD_ATTRIBUTES);
        all.addAll(DfExtensionRegistry.standardAttributes());
        return Collections.unmodifiableList(all);
    }

    /**
     * Tells whether a service or module of this name is served.
     */
    public static boolean isKnown(String name)
    {
        return name != null && (SERVICES.containsKey(name) || DfExtensionRegistry.isKnown(name));
    }

    /**
     * Makes a new instance of the named service; null when the name is not served here.
     * @param name the service name (usually the service interface's class name)
     * @param sessionManager the session manager the service works with
     * @param docbase the repository, null when not known
     */
    public static IDfService newService(String name, IDfSessionManager sessionManager, String docbase) throws DfServiceException
    {
        return (IDfService) make(name, sessionManager, docbase);
    }

    /**
     * Makes a new instance of the named module for a repository; null when the name is not served here.
     */
    public static IDfModule newModule(String docbase, String name, IDfSessionManager sessionManager) throws DfServiceException
    {
        return (IDfModule) make(name, sessionManager, docbase);
    }

    private static Object make(String name, IDfSessionManager sessionManager, String docbase) throws DfServiceException
    {
        Class<? extends AbstractService> cls = (name == null) ? null : SERVICES.get(name);
        if (cls == null)
            return (name == null) ? null : other(name, sessionManager, docbase);
        try
        {
            AbstractService service = cls.newInstance();
            service.initService(sessionManager, docbase);
            return service;
        }
        catch (InstantiationException e)
        {
            throw new DfServiceException();
        }
        catch (IllegalAccessException e)
        {
            throw new DfServiceException();
        }
    }

    /**
     * A service of the other maker-library stand-ins (process lists, records...), made a service and module.
     */
    private static Object other(String name, IDfSessionManager sessionManager, String docbase) throws DfServiceException
    {
        Object o;
        try
        {
            o = DfExtensionRegistry.newService(name, sessionManager, docbase);
        }
        catch (DfException e)
        {
            DfServiceException x = new DfServiceException();
            x.initCause(e);
            throw x;
        }
        if (o == null || (o instanceof IDfService && o instanceof IDfModule))
            return o;
        Set<Class<?>> ifaces = new LinkedHashSet<Class<?>>();
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
        {
            for (Class<?> i : c.getInterfaces())
                ifaces.add(i);
        }
        ifaces.add(IDfService.class);
        ifaces.add(IDfModule.class);
        ServiceFace face = new ServiceFace();
        face.initService(sessionManager, docbase);
        return Delegation.proxy(ifaces.toArray(new Class<?>[ifaces.size()]), face, o);
    }

    /** The IDfService side of a service of another stand-in. */
    public static class ServiceFace extends AbstractService
    {
    }

    /**
     * The super type of a repository type used by the services, or null when the type is none of theirs.
     */
    public static String superTypeOf(String typeName)
    {
        String superType = SUPER_TYPES.get(typeName);
        return (superType != null) ? superType : DfExtensionRegistry.superTypeOf(typeName);
    }

    /**
     * Returns the object as an object of its service interface when its type (or a super type) is a service
     * type, else the object itself.
     */
    @SuppressWarnings("unchecked")
    public static <T> T wrap(T given)
    {
        if (!(given instanceof IDfPersistentObject) || Delegation.extension(given) != null)
            return given;
        T obj = given;
        try
        {
            obj = (T) DfExtensionRegistry.wrap(given);
        }
        catch (DfException e)
        {
            obj = given;
        }
        List<TypeBinding> bindings = new ArrayList<TypeBinding>();
        try
        {
            IDfType type = ((IDfPersistentObject) obj).getType();
            int depth = 0;
            while (type != null && depth++ < 32)
            {
                TypeBinding b = BINDINGS.get(type.getName());
                if (b != null)
                    bindings.add(b);
                String superName = type.getSuperName();
                type = (superName == null || superName.length() == 0) ? null : ((IDfPersistentObject) obj).getSession().getType(superName);
            }
            if (obj instanceof IDfSysObject && isGoverned((IDfSysObject) obj))
                bindings.add(GOVERNED);
        }
        catch (Exception e)
        {
            bindings.clear();
        }
        if (bindings.isEmpty())
            return obj;
        Set<Class<?>> ifaces = new LinkedHashSet<Class<?>>();
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass())
        {
            for (Class<?> i : c.getInterfaces())
                ifaces.add(i);
        }
        Object[] exts = new Object[bindings.size()];
        try
        {
            for (int i = 0; i < bindings.size(); i++)
            {
                for (Class<?> iface : bindings.get(i).ifaces)
                    ifaces.add(iface);
                exts[i] = bindings.get(i).impl.newInstance();
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot make the service object of " + obj + ": " + e);
        }
        return (T) Delegation.proxy(ifaces.toArray(new Class<?>[ifaces.size()]), exts, obj);
    }

    /** Governed objects (an entry gov_room_&lt;id&gt; in a_extended_properties) are IGovernedObjects. */
    private static final TypeBinding GOVERNED = new TypeBinding(new Class<?>[] {IGovernedObject.class}, GovernedImpl.class);

    private static boolean isGoverned(IDfSysObject o) throws Exception
    {
        if (!o.hasAttr("a_extended_properties"))
            return false;
        for (int i = 0; i < o.getValueCount("a_extended_properties"); i++)
        {
            if (o.getRepeatingString("a_extended_properties", i).startsWith("gov_room_"))
                return true;
        }
        return false;
    }

    /** The (empty) service side of a governed object. */
    public static class GovernedImpl extends TypedObjectImpl
    {
    }

    /**
     * Returns the repository client's own object behind an object made by {@link #wrap}; identity otherwise.
     */
    public static Object unwrap(Object obj)
    {
        return DfObjectExtension.unwrap(Delegation.target(obj));
    }
}
