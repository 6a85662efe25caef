// Stand-in for dhroid's @InjectAssert (dhroid is served by no registry): InjectUtil reads the
// asset file at path into the field, as a String or as an org.json.JSONObject.
package net.duohuo.dhroid.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectAssert {

	String path();
}
