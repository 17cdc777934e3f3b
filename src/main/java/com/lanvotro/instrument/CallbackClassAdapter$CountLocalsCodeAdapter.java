package com.lanvotro.instrument;

import org.objectweb.asm.CodeAdapter;
import org.objectweb.asm.CodeVisitor;

class CallbackClassAdapter$CountLocalsCodeAdapter extends CodeAdapter
{

    public void visitMaxs(int arg0, int arg1) {
        CallbackClassAdapter.accessMethodKeyToLocalCount(adapter).put(key, new Integer(arg1));
        super.visitMaxs(arg0, arg1);
    }

    public CallbackClassAdapter$CountLocalsCodeAdapter(CallbackClassAdapter adapter, CodeVisitor arg0, String methodName2)
    {
        super(arg0);
        this.adapter = adapter;
        key = methodName2;
    }

    private String key;
    private final CallbackClassAdapter adapter;

}
