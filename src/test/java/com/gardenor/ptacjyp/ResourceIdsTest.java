package com.gardenor.ptacjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The packaged resources carry the numbers of the committed R.java. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void everyResourceHasItsCommittedId() throws Exception {
		TestSupport.servers();
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			if (type.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field f : type.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) {
					continue;
				}
				int id = f.getInt(null);
				int byName = res.getIdentifier(f.getName().replace('_', '.'), type.getSimpleName(), "com.gardenor.ptacjyp");
				if (byName == 0) {
					byName = res.getIdentifier(f.getName(), type.getSimpleName(), "com.gardenor.ptacjyp");
				}
				if (byName == 0) {
					continue; // in R.java, not (yet) in res/
				}
				assertEquals(type.getSimpleName() + "." + f.getName(), id, byName);
				checked++;
			}
		}
		assertTrue("only " + checked + " resources", checked > 1000);
	}
}
