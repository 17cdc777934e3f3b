/*
 * Contract of four operations returning Class objects; three of them may report failure with
 * ClassNotFoundException.
 */
package com.lanvotro.common.util;

public interface DefiningClassLoader {

	Class load(String name) throws ClassNotFoundException;

	Class reload(Class previousClass) throws ClassNotFoundException;

	Class loadClassFromBytes(String className, byte[] classBytes) throws ClassNotFoundException;

	Class findPreviousLoadedClass(String name);
}
