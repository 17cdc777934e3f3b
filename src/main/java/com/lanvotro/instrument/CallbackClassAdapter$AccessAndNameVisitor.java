/*
 * Reads a class file with ASM only to learn the access flags in its header. visit stores them;
 * every other callback does nothing. isAccessible creates one instance per lookup, so the stored
 * field is never shared between classes.
 */
package com.lanvotro.instrument;

import com.lanvotro.common.asm.AsmUtil;

import org.objectweb.asm.Attribute;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.CodeVisitor;

class CallbackClassAdapter$AccessAndNameVisitor
    implements ClassVisitor
{

    public void visit(int version, int access, String name, String superName, String[] interfaces, String sourceFile)
    {
        this.access = access;
    }
    /**
     * The reader calls visit while parsing, which fills the access field before it is returned
     * here.
     */
    int getAccess(byte bytes[])
    {
        ClassReader classreader = new ClassReader(bytes);
        classreader.accept(this, AsmUtil.getDefaultAttributes(), false);
        return access;
    }

    public void visitInnerClass(String name, String outerName, String innerName, int access)
    {
    }

    public CodeVisitor visitMethod(int access, String name, String desc, String exceptions[], Attribute attribute)
    {
        // Returning null makes the reader skip the method bodies, so the scan touches little more
        // than the header.
        return null;
    }

    public void visitAttribute(Attribute attribute)
    {
    }

    public void visitField(int access, String name, String desc, Object value, Attribute attribute)
    {
    }

    public void visitEnd()
    {
    }

    private int access;

    private CallbackClassAdapter$AccessAndNameVisitor()
    {
    }

    /**
     * Delegates to the private constructor; the argument is never read.
     */
    CallbackClassAdapter$AccessAndNameVisitor(CallbackClassAdapter$1 ignored)
    {
        this();
    }
}
