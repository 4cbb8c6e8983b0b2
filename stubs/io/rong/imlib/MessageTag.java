// Stand-in for the IM SDK's message type annotation: the object name and flag a type registers with.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int NONE = 0;
    int ISCOUNTED = 1;
    int STATUS = 2;

    String value();

    int flag() default NONE;
}
