/*
 * Stores the maxLocals value the reader reports for one method into the adapter's map under its
 * "name:desc" key, then forwards the call unchanged.
 */
package com.lanvotro.instrument;

import org.objectweb.asm.CodeAdapter;
import org.objectweb.asm.CodeVisitor;

class CallbackClassAdapter$CountLocalsCodeAdapter extends CodeAdapter
{

    public void visitMaxs(int maxStack, int maxLocals) {
        // A second method with the same key would overwrite the earlier count.
        CallbackClassAdapter.accessMethodKeyToLocalCount(adapter).put(key, new Integer(maxLocals));
        super.visitMaxs(maxStack, maxLocals);
    }

    public CallbackClassAdapter$CountLocalsCodeAdapter(CallbackClassAdapter adapter, CodeVisitor visitor, String key)
    {
        super(visitor);
        this.adapter = adapter;
        this.key = key;
    }

    private String key;
    private final CallbackClassAdapter adapter;

}
