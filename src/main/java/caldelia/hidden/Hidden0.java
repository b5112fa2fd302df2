package caldelia.hidden;

import java.lang.invoke.LambdaForm$Hidden;

import jdk.internal.vm.annotation.Hidden;

public class Hidden0 {
    
    /**
     * Both natives take a Class, need native binding at runtime, and stay out of stack traces.
     */
    @LambdaForm$Hidden      @Hidden
    public static native void special_clinit_0_00(Class hidden);
    
    @LambdaForm$Hidden      @Hidden
    public static native void special_clinit_1_70(Class hidden);
}
