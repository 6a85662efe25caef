// Stand-in for dhroid's @Inject (dhroid is served by no registry): the field gets
// IocContainer.getShare().get(fieldType) from InjectUtil.
package net.duohuo.dhroid.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Inject {
}
