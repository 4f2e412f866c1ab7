/*
 * Run-time annotation on method parameters; its apiDoc class is String unless one is given.
 */
package net.taldatec.restapi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@Inherited
public @interface RestRequestParameter {

	Class<?> apiDoc() default String.class;

}
