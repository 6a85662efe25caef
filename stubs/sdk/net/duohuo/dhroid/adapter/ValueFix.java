// Stand-in for dhroid's ValueFix (dhroid is served by no registry): turns a raw value into what a
// view shows, by a type name; the app binds its own implementation.
package net.duohuo.dhroid.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public interface ValueFix {

	Object fix(Object value, String type);

	DisplayImageOptions imageOptions(String type);
}
