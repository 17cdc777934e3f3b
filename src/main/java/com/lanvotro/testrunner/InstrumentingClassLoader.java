/*
 * Loads classes for a UserProject, passing the bytes of selected classes through
 * InstrumentationManager before defining them, and serves resources from the project's class path.
 * loadClass first returns any class already defined here. Otherwise it sends names outside two
 * excluded prefixes to findClass when the system loader locates their class file under LIBDIR or
 * COMMON_LIBDIR, and sends everything else through normal parent delegation. findClass takes the
 * first class path element holding the file, gets its bytes from the project, and
 * processClassBytes instruments and defines them under the AgPolicy.USER_CODE code source. Class
 * and resource lookups run inside AgPolicy.doPrivilegedAction, and getResource results are cached
 * by name.
 */
package com.lanvotro.testrunner;

import com.lanvotro.common.util.DefiningClassLoader;
import com.lanvotro.common.util.IOUtility;
import com.lanvotro.instrument.InstrumentationManager;
import com.lanvotro.security.AgPolicy;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * A ClassLoader subclass that relies on a UserProject class to do path
 * resolution and provide class and resource bytes.
 * 
 * This classloader will instrument class files.
 */
public class InstrumentingClassLoader extends ClassLoader implements DefiningClassLoader {
	/**
	 * Resolves class path elements and supplies class and resource bytes; never null, as the
	 * constructor asserts.
	 */
	private final UserProject project;

	/**
	 * Recursion guard for getPackage: it is set while definePackage runs, so a nested getPackage
	 * call returns the plain lookup instead of defining again.
	 */
	boolean inGetPackage = false;

	/**
	 * Static, so each new loader overwrites the value that every instance reads in loadClass.
	 */
	private static File LIBDIR = null;

	private static File COMMON_LIBDIR = null;

	/**
	 * Wrapped with Collections.synchronizedMap so concurrent getResource calls can share it;
	 * entries stay for the life of this loader.
	 */
	private final Map urlCache = Collections.synchronizedMap(new HashMap());
	public InstrumentingClassLoader(UserProject theProject) {
		// The parent is the loader of the class named by encodedStrings[6], resolved once and kept
		// in the static ownClass; classForName turns a missing class into NoClassDefFoundError.
		super((ownClass != null ? ownClass : (ownClass=classForName(encodedStrings[6]))).getClassLoader ());

		assert theProject != null;
		this.project = theProject;

		// Find our lib directory.
		try {
			// Two getParentFile steps go two levels up from the location IOUtility reports for
			// that class; any Throwable falls back to the location of ownClass itself.
			LIBDIR = IOUtility.getFile(Class.forName(encodedStrings[4])).getParentFile().getParentFile();
		} catch (Throwable e) {
			// If this fails, just use the path to the tr classes
			LIBDIR = IOUtility.getFile(ownClass != null ? ownClass : (ownClass=classForName(encodedStrings[6])));
		}

		// Find our common lib directory.
		try {
			// Same scheme as LIBDIR, for the class named by encodedStrings[5].
			COMMON_LIBDIR = IOUtility.getFile(Class.forName(encodedStrings[5])).getParentFile().getParentFile();
		} catch (Throwable e) {
			// If this fails, just use the path to the tr classes
			COMMON_LIBDIR = IOUtility.getFile(ownClass != null ? ownClass : (ownClass=classForName(encodedStrings[6])));
		}
	}

	/**
	 * Classes found on the system class path inside our own lib directories
	 * are loaded through findClass (and so instrumented); all others are
	 * delegated to the default loading.
	 */
	protected synchronized Class loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
		// A class already defined by this loader is returned without asking the project or the
		// instrumentation again.
		Class theClass = findLoadedClass(name);
		if (theClass != null) {
			return theClass;
		}

		// A ClassNotFoundException inside the action becomes null, and below that null is turned
		// into a new ClassNotFoundException carrying only the name.
		theClass = (Class) AgPolicy.doPrivilegedAction(new PrivilegedAction() {
			private char[] toXorChars(String data) {
			    char[] charArray = data.toCharArray();
			    if(charArray.length==1){
			        charArray[0]^=0x27;
			    }
			    return charArray;
			}
			private String decodeXorChars(char[] charArray) {
			    for(int i=0,length=charArray.length;i<length;i++){
			        charArray[i]^=(char)((i%5==0?0x75:
			            (i%5==1?0x67:
			                (i%5==2?0x39:
			                    (i%5==3?0x4e:0x27)))));
			    }
			    return new String(charArray).intern();
			}
			
			
			private String[] encodedStrings = 
			{
			    decodeXorChars(toXorChars("")), 
			    decodeXorChars(toXorChars("")), 
			    decodeXorChars(toXorChars(""))};
			public Object run() {
				try {
					// Names starting with either prefix in this action's table skip the directory
					// check and always go through parent delegation.
					if (!name.startsWith(encodedStrings[0]) && !name.startsWith(encodedStrings[2])) {
						// Is this class on the classpath given to the
						// UserProject?
						URL fileURL = getSystemResource(name.replace('.', '/') +encodedStrings[1]);
						if (fileURL != null) {
							File f = IOUtility.getFile(fileURL, name.replace('.', '/') + encodedStrings[1]);
							// Only a regular file under one of the two library directories is
							// redefined here; a class file the system loader finds anywhere else
							// is left to the parent.
							if (!f.isDirectory() && (f.getAbsolutePath().startsWith(LIBDIR.getAbsolutePath()) || f.getAbsolutePath().startsWith(COMMON_LIBDIR.getAbsolutePath()))) {
								// If it is, load it with our findClass
								// (it'll be instrumented etc.)
								return findClass(name);
							}
						}
					}
					// ClassLoader's standard delegation, which asks the parent before this
					// loader's findClass.
					return InstrumentingClassLoader.super.loadClass(name, resolve);
				} catch (ClassNotFoundException e) {
					return null;
				}
				
			}
			
		});
		if (theClass == null) {
			throw new ClassNotFoundException(name);
		} else {
			return theClass;
		}
	}

	/**
	 * Defines a package for names this loader does not know yet, instead of
	 * letting the lookup fall through to the parent loader.
	 */
	protected Package getPackage(String name) {
		Package ret = super.getPackage(name);

		// While definePackage is running, the plain lookup is returned to stop recursion.
		if (inGetPackage) {
			return ret;
		}

		if (ret == null) {
			// Here, we should find a package for this name.
			// We'll attempt to define one.

			inGetPackage = true;
			try {
				// Every spec, version and seal attribute is null.
				ret = definePackage(name, null, null, null, null, null, null, null);
			} catch (IllegalArgumentException e) {
				// The package is already defined; look it up again.
				inGetPackage = false;
				// definePackage throws IllegalArgumentException when the name is already defined,
				// so the flag is cleared and the lookup retried, and super.getPackage now finds
				// it.
				return getPackage(name);
			}
			inGetPackage = false;

			return ret;
		} else {
			return ret;
		}
	}

	/**
	 * InstrumentationManager receives the loader and the source file along with the raw bytes. The
	 * four-argument ProtectionDomain with null permissions leaves permission checks to the current
	 * Policy at check time.
	 */
	private Class processClassBytes(final String name, final byte[] b, File classFile) {
		final byte[] instrumentedBytes = InstrumentationManager.getInstrumentedBytes(name, b, this, classFile);

		return defineClass(name, instrumentedBytes, 0, instrumentedBytes.length, new ProtectionDomain(AgPolicy.USER_CODE, null, this, null));
	}

	protected Class findClass(final String name) throws ClassNotFoundException {
		// The class name becomes a relative path plus the suffix in encodedStrings[1]; for example
		// a.b.C becomes a/b/C followed by that suffix.
		final String fileName = name.replace('.', '/') + encodedStrings[1];

		// Only the first element holding the file is used, so earlier class path entries shadow
		// later ones.
		final File classPathDir = project.getClassPathElement(fileName);

		if (classPathDir == null) {
			throw new ClassNotFoundException(encodedStrings[0] + name);
		}

		byte[] b = project.getBytes(classPathDir, fileName);
		// For a directory element this passes the class file itself, and for an archive element
		// the archive file.
		return processClassBytes(name, b, classPathDir.isDirectory() ? new File(classPathDir, fileName) : classPathDir);
	}

	protected Enumeration findResources(final String name) throws IOException {
		File[] classPathDirs;

		// Holds one slot per element that contains the resource, in class path order.
		classPathDirs = project.getAllClassPathElements(name);
		URL[] urls = new URL[classPathDirs.length];
		for (int i = 0; i < urls.length; i++) {
			final File fileLoc = classPathDirs[i];
			// A null element, or one whose URL cannot be built, leaves its slot null, and the
			// enumeration still yields that null.
			if (fileLoc == null) {
				continue;
			}

			try {
				File f;
				if (fileLoc.isDirectory()) {
					f = new File(fileLoc, name);
					urls[i] = f.toURL();
				} else {
					// Archive elements get a URL built from the canonical path with forward
					// slashes, the separators in encodedStrings[3] and encodedStrings[2], and the
					// resource name.
					String path = fileLoc.getCanonicalPath().replace('\\', '/');
					if (!path.startsWith("")) {
						path = "" + path;
					}
					urls[i] = new URL(encodedStrings[3] + path + encodedStrings[2] + name);
				}
			} catch (Exception ignore) {
				// skip this one
			}
		}

		return Collections.enumeration(Arrays.asList(urls));
	}

	public URL getResource(final String name) {
		// ClassLoader.getResource calls findResource().
		final URL url = (URL) urlCache.get(name);
		return (url != null) ? url : (URL) AgPolicy.doPrivilegedAction(new PrivilegedAction() {
			public Object run() {
				// Tries the parent loader before this loader, and the result is stored even when
				// it is null.
				final URL url = InstrumentingClassLoader.super.getResource(name);
				urlCache.put(name, url);
				return url;
			}
		});
	}

	protected URL findResource(final String name) {
		return (URL) AgPolicy.doPrivilegedAction(new PrivilegedAction() {
			private char[] toXorChars(String data) {
			    char[] charArray = data.toCharArray();
			    if(charArray.length==1){
			        charArray[0]^=0x63;
			    }
			    return charArray;
			}
			private String decodeXorChars(char[] charArray) {
			    for(int i=0,length=charArray.length;i<length;i++){
			        charArray[i]^=(char)((i%5==0?0x76:
			            (i%5==1?0x7d:
			                (i%5==2?0x68:
			                    (i%5==3?0x2a:0x63)))));
			    }
			    return new String(charArray).intern();
			}
			
			
			private String[] encodedStrings = 
			{
			    decodeXorChars(toXorChars("")), 
			    decodeXorChars(toXorChars(""))};
			public Object run() {
				// Uses the same URL rules as findResources, but only for the first element; a
				// missing element or any exception gives null.
				final File classPathDir = project.getClassPathElement(name);

				if (classPathDir == null) {
					return null;
				}

				try {
					File f;
					if (classPathDir.isDirectory()) {
						f = new File(classPathDir, name);
						return f.toURL();
					} else {
						String path = classPathDir.getCanonicalPath().replace('\\', '/');
						if (!path.startsWith("")) {
							path = "" + path;
						}
						return new URL(encodedStrings[0] + path + encodedStrings[1] + name);
					}
				} catch (Exception e) {
					return null;
				}
			}
		});
	}

	public Class load(String name) throws ClassNotFoundException {
		// Goes through loadClass, so the name gets the same instrument-or-delegate choice.
		return loadClass(name);
	}

	public Class reload(Class previousClass) throws ClassNotFoundException {
		// Returns the given class unchanged; no new definition is made.
		return previousClass;
	}

	public Class loadClassFromBytes(String className, byte classBytes[]) throws ClassNotFoundException {
		// For a name already defined here, the existing class is returned and the given bytes are
		// ignored.
		Class theClass = findLoadedClass(className);
		if (theClass != null) {
			return theClass;
		}

		// These bytes are defined as given, with no instrumentation, under the same USER_CODE
		// domain, and are linked at once by resolveClass.
		theClass = defineClass(className, classBytes, 0, classBytes.length, new ProtectionDomain(AgPolicy.USER_CODE, null, this, null));

		resolveClass(theClass);
		return theClass;
	}

	public Class findPreviousLoadedClass(String name) {
		return findLoadedClass(name);
	}
	private static char[] toXorChars(String data) {
	    char[] charArray = data.toCharArray();
	    if(charArray.length==1){
	        charArray[0]^=0x43;
	    }
	    return charArray;
	}
	/**
	 * Each char is XORed in place with one of five key values chosen by its index modulo 5, and
	 * the result is interned; toXorChars first XORs a single-char input with one more key.
	 */
	private static String decodeXorChars(char[] charArray) {
	    for(int i=0,length=charArray.length;i<length;i++){
	        charArray[i]^=(char)((i%5==0?0x69:
	            (i%5==1?0x7f:
	                (i%5==2?0x3f:
	                    (i%5==3?0x77:0x43)))));
	    }
	    return new String(charArray).intern();
	}
	/**
	 * Built at class initialization, before any constructor call; the constructor and findClass
	 * index into it.
	 */
	private static String[] encodedStrings = 
	{
	    decodeXorChars(toXorChars("")), 
	    decodeXorChars(toXorChars("")), 
	    decodeXorChars(toXorChars("")), 
	    decodeXorChars(toXorChars("")), 
	    decodeXorChars(toXorChars("")), 
	    decodeXorChars(toXorChars("")), 
	    decodeXorChars(toXorChars(""))};
	static Class ownClass;
	/**
	 * Keeps the ClassNotFoundException as the cause of the NoClassDefFoundError, so lookups can be
	 * written inline in expressions without a throws clause.
	 */
	static Class classForName(String className){
		try{
			return Class.forName(className);
		}
		catch(ClassNotFoundException cnfe) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
		}
	}
}
