package dcc0.hidden;

import java.lang.invoke.LambdaForm$Hidden;

import jdk.internal.vm.annotation.Hidden;

public class Hidden0 {
    
    /**
     * Both annotations hide this frame from stack traces, and a call throws UnsatisfiedLinkError
     * if nothing binds it.
     */
    @LambdaForm$Hidden
    @Hidden
    public static native void special_clinit_0_90(Class hidden);
}
