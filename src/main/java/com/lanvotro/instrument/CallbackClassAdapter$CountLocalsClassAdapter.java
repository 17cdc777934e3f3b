package com.lanvotro.instrument;

import org.objectweb.asm.Attribute;
import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.CodeVisitor;

class CallbackClassAdapter$CountLocalsClassAdapter extends ClassAdapter
{

    public CodeVisitor visitMethod(int arg0, String methodName, String desc, String[] arg3, Attribute arg4) {
        CodeVisitor codeVisitor = super.visitMethod(arg0, methodName, desc, arg3, arg4);
        if(CallbackClassAdapter.accessSkipMethod(CallbackClassAdapter.accessClassNameDot(adapter), methodName)) { 
            return codeVisitor ;
        } 
        return new CallbackClassAdapter$CountLocalsCodeAdapter(adapter, codeVisitor, methodName + ":" + desc);
    }

    private final CallbackClassAdapter adapter;

    public CallbackClassAdapter$CountLocalsClassAdapter(CallbackClassAdapter adapter)
    {
        super(new ClassWriter(true, true));
        this.adapter = adapter;
    }
}
