/*
 * A pre-pass that replays a class through a throwaway ClassWriter. It wraps each method that
 * skipMethod does not exclude in a CountLocalsCodeAdapter, so the owning CallbackClassAdapter
 * learns each method's local-variable count.
 */
package com.lanvotro.instrument;

import org.objectweb.asm.Attribute;
import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.CodeVisitor;

class CallbackClassAdapter$CountLocalsClassAdapter extends ClassAdapter
{

    public CodeVisitor visitMethod(int access, String methodName, String desc, String[] exceptions, Attribute attrs) {
        CodeVisitor codeVisitor = super.visitMethod(access, methodName, desc, exceptions, attrs);
        // Applies the same exclusions as CallbackClassAdapter.visitMethod, so excluded methods get
        // no entry in the map.
        if(CallbackClassAdapter.accessSkipMethod(CallbackClassAdapter.accessClassNameDot(adapter), methodName)) { 
            return codeVisitor ;
        } 
        // The key joins name and descriptor, for example "run:()V", so overloads stay distinct.
        return new CallbackClassAdapter$CountLocalsCodeAdapter(adapter, codeVisitor, methodName + ":" + desc);
    }

    private final CallbackClassAdapter adapter;

    public CallbackClassAdapter$CountLocalsClassAdapter(CallbackClassAdapter adapter)
    {
        // The writer is only a sink; nothing here reads the bytes it builds.
        super(new ClassWriter(true, true));
        this.adapter = adapter;
    }
}
