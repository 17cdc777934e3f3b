/*
 * Code visitor that writes a static handler call ahead of a method's own instructions, but only
 * when the class adapter names a handler and the method is in the map.
 */
package com.lanvotro.instrument;

import com.lanvotro.common.asm.AsmUtil$MethodDescription;

import java.util.Map;

import org.objectweb.asm.CodeAdapter;
import org.objectweb.asm.CodeVisitor;
import org.objectweb.asm.Constants;

class CallbackCodeAdapter extends CodeAdapter
{

    public CallbackCodeAdapter(CodeVisitor visitor, String classNameSlash, String methodName, String desc,
            Map methodKeyToLocalCount, CallbackClassAdapter adapter)
    {
        super(visitor);
        AsmUtil$MethodDescription handler = adapter.getInvocationHandler();
        // Keys pair name and descriptor, e.g. "run:()V"; the calls go to the wrapped visitor
        // during construction, so they come before every instruction this adapter passes on.
        if (handler != null && methodKeyToLocalCount.containsKey(methodName + ":" + desc)) {
            cv.visitLdcInsn(classNameSlash.replace('/', '.'));
            cv.visitLdcInsn(methodName);
            cv.visitLdcInsn(desc);
            cv.visitMethodInsn(Constants.INVOKESTATIC, handler.getOwner(), handler.getName(), handler.getDesc());
        }
    }
}
