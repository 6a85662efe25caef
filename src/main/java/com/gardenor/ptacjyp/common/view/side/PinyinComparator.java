/*
 * Sorts contacts by sort letter: 群 entries come first, # entries come last, and the rest follow
 * String.compareTo. A null sort letter throws NullPointerException.
 */
package com.gardenor.ptacjyp.common.view.side;

import com.gardenor.ptacjyp.entity.ContacterEntity;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ContacterEntity> {

	@Override
	public int compare(ContacterEntity o1, ContacterEntity o2) {
		if (o1.getSortLetters().equals("群") || o2.getSortLetters().equals("群")) {
			// Two 群 entries tie at 0, and a 群 entry in o1 against any other returns -1.
			return o1.getSortLetters().equals("群") ? (o2.getSortLetters().equals("群") ? 0 : -1) : 1;
		} else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("#")) {
			return o1.getSortLetters().equals("#") ? (o2.getSortLetters().equals("#") ? 0 : 1) : -1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
