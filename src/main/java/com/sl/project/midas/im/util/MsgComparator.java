/*
 * Orders messages by their date strings parsed as longs, oldest first; a date that is not a number
 * makes Long.parseLong throw NumberFormatException.
 */
package com.sl.project.midas.im.util;

import com.sl.project.midas.im.model.Msg;

import java.util.Comparator;

/**
 * 消息对比 用于排序
 */
public class MsgComparator implements Comparator<Msg> {

	@Override
	public int compare(Msg lhs, Msg rhs) {
		long lSeq = Long.parseLong(lhs.getDate());
		long rSeq = Long.parseLong(rhs.getDate());
		if (lSeq > rSeq)
			return 1;
		else if (lSeq < rSeq)
			return -1;
		return 0;

	}
}
