// Stand-in for dhroid's @Column (dhroid is served by no registry): a field DhDB stores; pk marks
// the key, auto a key SQLite generates.
package net.duohuo.dhroid.db.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

	String name() default "";

	boolean pk() default false;

	boolean auto() default false;
}
