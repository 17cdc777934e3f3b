/*
 * Instruments every method of a non-interface class, except the ones skipMethod excludes, by
 * wrapping it in a CallbackCodeAdapter. The constructor first runs a CountLocalsClassAdapter pass
 * over the same bytes, filling methodKeyToLocalCount before any visitMethod call. visit must come
 * before visitMethod, because it sets classNameSlash and isInterface. isAccessible tells whether a
 * type can be referenced from this class's package, caching the access flags of each class it
 * looks up.
 */
package com.lanvotro.instrument;

import com.lanvotro.common.asm.AsmUtil;
import com.lanvotro.common.asm.AsmUtil$MethodDescription;
import com.lanvotro.common.types.ClassName;
import com.lanvotro.coverage.analysis.ClassBytesLoader;
import com.lanvotro.lib.NoObfuscation;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.Attribute;
import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.CodeVisitor;
import org.objectweb.asm.Type;

public class CallbackClassAdapter extends ClassAdapter implements NoObfuscation {

	/**
	 * A type counts when its sort is neither OBJECT nor ARRAY, or when its class name is a boxed
	 * primitive or equals encodedStrings[3].
	 */
	public static boolean isPrimitiveOrWrapper(Type type) {
		String name = type.getClassName();
		return ((type.getSort() != Type.OBJECT &&
				 type.getSort() != Type.ARRAY)
				|| name.equals(encodedStrings[3])
				|| ClassName.BOXED_PRIMITIVE_STRINGS.contains(name));
	}
	
	/**
	 * XORs each char with one of five fixed values, chosen by its index mod 5, and returns the
	 * interned result.
	 */
	private static String decodeString(char[] buf) {
		for (int i = 0, len = buf.length; i < len; ++i) {
			switch (i % 5) {
			default:
			case 0:
				buf[i] = (char) (buf[i] ^ 89);
				break;
			case 1:
				buf[i] = (char) (buf[i] ^ 11);
				break;
			case 2:
				buf[i] = (char) (buf[i] ^ 14);
				break;
			case 3:
				buf[i] = (char) (buf[i] ^ 34);
				break;
			case 4:
				buf[i] = (char) (buf[i] ^ 33);
				break;
			}
		}
		return new String(buf).intern();
	}

	/**
	 * A null className is never matched, so only the method-name prefix is tested in that case.
	 */
	private static boolean skipMethod(String className,
			String methodName) {
		return methodName.startsWith(encodedStrings[2]) ||
				className != null
				&& className.startsWith(encodedStrings[1]);
	}

	/**
	 * A single-char string has that char XORed with 33; strings of other lengths are returned
	 * unchanged as chars.
	 */
	private static char[] toPaddedChars(String result) {
		char[] ret = result.toCharArray();
		if(ret.length == 1) {
			ret[0] = (char)(ret[0] ^ 33);
		}
		return ret;
	}
	
	/**
	 * Maps "name:desc" to an Integer maxLocals. The constructor fills it, and it is shared with
	 * each CallbackCodeAdapter.
	 */
	private final Map methodKeyToLocalCount = new HashMap();
	/**
	 * Maps dotted class names to Integer access flags, so each class's bytes are loaded at most
	 * once per adapter.
	 */
	private final Map classNameToAccess = new HashMap();
	/**
	 * Built at class initialization. Index 0 is a class prefix treated as public, 1 and 2 are the
	 * class and method prefixes skipMethod excludes, and 3 is an extra name isPrimitiveOrWrapper
	 * accepts.
	 */
	private static String[] encodedStrings = {
		decodeString(toPaddedChars("")),
		decodeString(toPaddedChars("")),
		decodeString(toPaddedChars("")),
		decodeString(toPaddedChars(""))
	};

	private final String classNameDot;
	private String classNameSlash;
	private boolean isInterface = false;
	private byte[] bytes;
	private final AsmUtil$MethodDescription invocationHandler;


	public CallbackClassAdapter(String name, byte[] bytes, ClassVisitor visitor) {
		this(name, bytes, visitor, null);
	}

	public CallbackClassAdapter(String name, byte[] bytes, ClassVisitor visitor, 
			AsmUtil$MethodDescription invocationHandler) {
		super(visitor);
		this.invocationHandler = invocationHandler;
		this.classNameDot = name;
		this.bytes = bytes;
		// If reading fails, the map stays partial or empty; the Throwable is swallowed.
		try {
			ClassReader reader = new ClassReader(bytes);
			CallbackClassAdapter$CountLocalsClassAdapter countLocalsAdapter = new CallbackClassAdapter$CountLocalsClassAdapter(this);
			reader.accept(countLocalsAdapter, AsmUtil.getDefaultAttributes(), false);
		} catch (Throwable t) {
			// local counts stay unknown if the class can't be read
		}
	}

	public byte[] getBytes() {
		return this.bytes;
	}

	public void visit(int version, int access, String className, String superName, String[] interfaces, String sourceFile) {
		classNameSlash = className;
		// Interfaces get no instrumentation at all; see visitMethod.
		isInterface = Modifier.isInterface(access);
		super.visit(version, access, className, superName, interfaces, sourceFile);
	}

	public CodeVisitor visitMethod(int access, String methodName, String desc, String[] exceptions, Attribute attrs) {
		CodeVisitor codeVisitor = super.visitMethod(access, methodName, desc, exceptions, attrs);
		if(isInterface || skipMethod(classNameDot, methodName)) {
			return codeVisitor;
		}
		// Hands over the slash-form class name, the shared local-count map and this adapter.
		return new CallbackCodeAdapter(codeVisitor, classNameSlash, methodName, desc, methodKeyToLocalCount, this);
	}

	public boolean isAccessible(Type type) {
		// Arrays count as accessible whatever their element type.
		if (isPrimitiveOrWrapper(type) || type.getSort() == Type.ARRAY) {
			return true;
		}
		String className = type.getClassName();
		int access;
		if (classNameToAccess.containsKey(className)) {
			access = ((Integer) classNameToAccess.get(className)).intValue();
		} else {
			if (className.startsWith(encodedStrings[0])) {
				access = Modifier.PUBLIC;
			} else {
				byte[] bytes = ClassBytesLoader.loadClassBytes(className, false);
				if (bytes == null) {
					// classes whose bytes can't be loaded are treated as private
					access = Modifier.PRIVATE;
				} else {
					access = new CallbackClassAdapter$AccessAndNameVisitor(null).getAccess(bytes);
				}
			}
			// The private fallback is cached too, so a class whose bytes fail to load stays
			// inaccessible for this adapter's lifetime.
			classNameToAccess.put(className, new Integer(access));
		}
		if (Modifier.isPublic(access)) {
			return true;
		} else if (Modifier.isPrivate(access)) {
			return false;
		} else {
			// Flags that are neither public nor private only pass within the same package: for
			// "a.b.C" seen from "a.b.D", both packages are "a.b", so the result is true.
			return ClassName.get(className).getPackageName().equals(ClassName.get(classNameDot).getPackageName());
		}
	}
	
	public AsmUtil$MethodDescription getInvocationHandler() {
		return invocationHandler;
	}

	// accessors for the helper classes in this package
	static Map accessMethodKeyToLocalCount(CallbackClassAdapter adapter) {
		return adapter.methodKeyToLocalCount;
	}

	static String accessClassNameDot(CallbackClassAdapter adapter) {
		return adapter.classNameDot;
	}

	/**
	 * Lets the pre-pass adapter apply the same exclusions as visitMethod.
	 */
	static boolean accessSkipMethod(String className, String methodName) {
		return skipMethod(className, methodName);
	}

}
