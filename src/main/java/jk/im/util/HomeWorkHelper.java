/*
 * Offers one static method taking the database handle; calling it has no effect.
 */
package jk.im.util;

import net.duohuo.dhroid.db.DhDB;

public class HomeWorkHelper {
	
	public static  void updateHomeWorkState(DhDB mDhDB) {
	}

}
