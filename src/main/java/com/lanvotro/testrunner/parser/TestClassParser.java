/*
 * Reads a test class's bytecode with ASM into a tree model, cached per class name, and inspects
 * one named test method in two ways. getMethodUnderTest runs a dataflow analysis and returns the
 * call made just before the first matching check call, as a MethodSignature key. getTestHelpers
 * gathers the keys of calls whose names and owner interfaces match entries of the strings table.
 * Both public entry points go through getClassNode and then findMethodNode, so a method is only
 * found once its class tree has been built. The strings table is decoded once when the class
 * initializes.
 */
package com.lanvotro.testrunner.parser;

import com.lanvotro.common.types.MethodSignature;
import com.lanvotro.common.util.ClassCacheMap;
import com.lanvotro.common.util.IOUtility;
import com.lanvotro.testrunner.UserProject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TreeClassAdapter;
import org.objectweb.asm.tree.analysis.Analyzer;
import org.objectweb.asm.tree.analysis.DataflowInterpreter;
import org.objectweb.asm.tree.analysis.Frame;

public class TestClassParser {
    
    /**
     * Maps a class name to its parsed ClassNode and is shared by all callers, so each class's
     * bytes are read and parsed at most once while the cache keeps the entry.
     */
    private static Map classNodeCache = new ClassCacheMap();
    /**
     * Roles by use: [0] is the descriptor ending a test method must have, [1] and [2] are the
     * check-call name and name prefix, [3] and [4] are the check-call owner endings, [5] is
     * appended to form the resource name, [6] is the helper-owner interface and [7] is the
     * helper-call name prefix.
     */
    private static String [] strings = 
      new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars(""))};

    /**
     * Only non-null trees are cached, so a class whose tree could not be built is tried again on
     * the next call.
     */
    private static ClassNode getClassNode(UserProject project, Class c) {
        ClassNode cn = (ClassNode)classNodeCache.get(c.getName());
        if (cn == null) {
            cn = buildTree(project, c);
            if (cn == null) {
                return null;
            }
            classNodeCache.put(c.getName(), cn);
        }
        return cn;
    }

    /**
     * Any exception thrown during the analysis is swallowed and reported as null, the same result
     * as a missing class tree or method.
     */
    public static String getMethodUnderTest(UserProject project, String methodName, Class c) {
        ClassNode cn = getClassNode(project, c);
        if (cn == null) {
            return null;
        }
        MethodNode mn = findMethodNode(cn, methodName);
        if (mn == null) {
            return null;
        }
        try {
            return findMethodUnderTest(cn, mn, c.getName());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns an empty array when the class tree cannot be built but null when the method is not
     * found, so callers must tell the two apart; exceptions from loading helper owners propagate.
     */
    public static String[] getTestHelpers(UserProject project, String methodName, Class c)
        throws Exception {
        ClassNode cn = getClassNode(project, c); 
        if (cn == null) {
            return new String[]{};
        }
        MethodNode mn = findMethodNode(cn, methodName);
        if (mn == null) {
            return null;
        }
        
        return findTestHelpers(project, cn, mn);
    }
        
    private static String[] findTestHelpers(UserProject project, ClassNode cn, MethodNode mn) 
        throws Exception {
        // A set, so a helper called several times is reported once, in no fixed order.
        Set helpers = new HashSet();
        for (Iterator i = mn.instructions.iterator(); i.hasNext();) {
            Object o = i.next();
            if (!(o instanceof MethodInsnNode)) {
                continue;
            }
            MethodInsnNode min = (MethodInsnNode)o;
            if (min.name.startsWith(strings[7])) {
                // The owner is loaded through the project's class loader, and its tree is parsed
                // and cached like any other class.
                Class owner = project.getClassLoader().loadClass(min.owner.replace('/','.'));
                ClassNode ownerNode = getClassNode(project, owner);
                // Only the owner's directly declared interfaces are checked, in internal slash
                // form as ASM stores them.
                if (ownerNode.interfaces.contains(strings[6])) {
                    helpers.add(MethodSignature.fromRawForm(min.owner.replace('/','.'), min.name, min.desc).getFullKey());    
                }
            }
        }
        return (String[])helpers.toArray(new String[helpers.size()]);
    }

    /**
     * The bytes are looked up at the location IOUtility gives for the class, under its internal
     * slash name followed by strings[5], and the tree adapter's ClassNode holds the parsed result.
     */
    private static ClassNode buildTree(UserProject project, Class c) {
        byte [] classBytes = project.getBytes(IOUtility.getFile(c), 
            c.getName().replace('.', '/') + strings[5]); 
        ClassReader cr = new ClassReader(classBytes);
        TreeClassAdapter adapter = new TreeClassAdapter(null);
        cr.accept(adapter, true);
        return adapter.classNode;
    }

    /**
     * Returns the first method in declaration order whose name matches and whose descriptor ends
     * with strings[0], so other overloads with that name are skipped.
     */
    private static MethodNode findMethodNode(ClassNode cn, String methodName) {
        for (Iterator i = cn.methods.iterator(); i.hasNext();) {
            MethodNode mn = (MethodNode)i.next();
            if (mn.name.equals(methodName) && mn.desc.endsWith(strings[0])) {
                return mn;
            }
        }
        return null;
    }

    /**
     * Example: a call to foo at index 3 leaves the stack empty at index 4, so lastMin becomes foo;
     * a check call at index 7 leaves it empty at 8 and matches, so foo's key is returned. If the
     * first empty-stack call already matches, the result is null.
     */
    private static String findMethodUnderTest(ClassNode cn, MethodNode mn, 
        String testClass) throws Exception {
        String dsTestClass = testClass.replace('.', '/');
        //use the dataflow interpreter to figure out what was on the stack
        //at every instruction
        DataflowInterpreter interpreter = new DataflowInterpreter();
        Analyzer an = new Analyzer(interpreter);
        an.analyze(cn, mn);
        List instructions = mn.instructions;
        // Holds one frame per instruction, giving the operand stack size the analyzer computed at
        // that point.
        Frame [] frames = an.getFrames();
        MethodInsnNode lastMin = null;
        int saveStackDepth = 0;
        //look at each instruction
        for (int i = 0; i < frames.length; i++) {
            //only consider instructions at which the stack is empty
            if (frames[i].getStackSize() == saveStackDepth) {
                //get the last method call before this instruction
                MethodInsnNode min = findMethodCall(instructions, i, saveStackDepth);
                if (min == null) {
                    continue;
                }

                //if this call matches the checked owners and names,
                //return the method call seen before it
                if ((min.owner.equals(dsTestClass)
                    || min.owner.endsWith(strings[3])
                    || min.owner.endsWith(strings[4]))
                    && 
                    (min.name.startsWith(strings[2])
                    || min.name.equals(strings[1]))
                ) {
                    if (lastMin == null) {
                        //if we couldn't find it, give up
                        return null;
                    } else {
                        return MethodSignature.fromRawForm(lastMin.owner, 
                                lastMin.name, lastMin.desc).getFullKey();                        
                    }
                }

                //otherwise remember this call as the previous one
                lastMin = min;
            }
        }
        return null;
    }

    /**
     * Walks backward from index down to the index given as saveStackDepth, which is 0 here, so it
     * returns the nearest call at or before the given instruction.
     */
    private static MethodInsnNode findMethodCall(List instructions, int index, 
                                                 int saveStackDepth) {
        for (int i = index; i >= saveStackDepth; i--) {
            if (instructions.get(i) instanceof MethodInsnNode) {
                return (MethodInsnNode)instructions.get(i);
            }
        }
        return null;
    }

    /**
     * Only a single-character input is changed, by XOR with 0x55; other lengths are returned as
     * their character arrays.
     */
    private static char[] toXorChars(String rawStr) {
        char [] data = rawStr.toCharArray();
        if (data.length == 1) {
            data[0] ^= 0x55;
        }
        return data;
    }
    
    /**
     * XORs each character in place with a mask picked by its index modulo 5, so indices 0, 5 and
     * 10 share a mask, then interns the result.
     */
    private static String decodeString(char [] encoded) {//NOPMD
        for (int i=0, max=encoded.length; i<max; i++) {
            int mask = 0;
            switch (i%5) {//NOPMD
                case 0:
                    mask = 0x77;
                    break;
                case 1:
                    mask = 0x71;
                    break;
                case 2:
                    mask = 0x03;
                    break;
                case 3:
                    mask = 0x6e;
                    break;
                default:
                    mask = 0x55;
                    break;
            }
            encoded[i] = (char)(encoded[i]^mask);
        }
        return new String(encoded).intern();
    }
    
}
