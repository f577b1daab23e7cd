/*
 * Orders failure records by comparing their fail-time strings lexicographically; the retry task
 * uses it to sort its retries.
 */
package com.welrivex.module.hamgr;

import java.io.Serializable;
import java.util.Comparator;

public class TransFailCompare implements Comparator<TransFailRecord>, Serializable {
	private static final long serialVersionUID = 1836077057826513058L;

	@Override
	public int compare(TransFailRecord o1, TransFailRecord o2) {
		return o1.getFailTime().compareTo(o2.getFailTime());
	}
}
