package nm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ui.adapter.ItemDelegate;

/**
 * Names how a list item class is shown (ItemTypePool): its own delegate class, or a binding layout
 * with the variable id its data goes to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindLayout {
    Class<?> value() default ItemDelegate.class;

    int br() default -1;

    int layout() default -1;
}
