// Stand-in for dhroid's @InjectView (dhroid is served by no registry): InjectUtil finds the view
// by id, and binds click / itemClick to the named method of the injected object.
package net.duohuo.dhroid.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {

	int id();

	String click() default "";

	String itemClick() default "";
}
