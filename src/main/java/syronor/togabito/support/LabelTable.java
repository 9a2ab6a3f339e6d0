/*
 * Provides two fixed lookup tables that the static initializer fills once: numeric image ids to
 * image base names, and chapter keys to the display titles shown for them. Both maps are raw and
 * public, and final fixes only the references, so callers can still change the entries.
 */
package syronor.togabito.support;

import java.util.HashMap;

public final class LabelTable {
	public final static HashMap imageNames;
	public final static HashMap chapterLabels;

	static {
		// Ids fall in three ranges, 1 to 20, 101 to 106 and 301 to 308, and get returns null for
		// any id in the gaps, such as 21 or 107.
		imageNames = new HashMap();
		imageNames.put(1, "back_01");
		imageNames.put(2, "back_02");
		imageNames.put(3, "back_03");
		imageNames.put(4, "back_04");
		imageNames.put(5, "back_05");
		imageNames.put(6, "back_06");
		imageNames.put(7, "back_07");
		imageNames.put(8, "back_08");
		imageNames.put(9, "back_09");
		imageNames.put(10, "back_10");
		imageNames.put(11, "back_11");
		imageNames.put(12, "back_12");
		imageNames.put(13, "kurumi_01");
		imageNames.put(14, "kurumi_02");
		imageNames.put(15, "kurumi_03");
		imageNames.put(16, "kurumi_04");
		imageNames.put(17, "kurumi_05");
		imageNames.put(18, "kurumi_06");
		imageNames.put(19, "kurumi_07");
		imageNames.put(20, "mori2");
		imageNames.put(101, "event_01");
		imageNames.put(102, "event_02");
		imageNames.put(103, "event_03");
		imageNames.put(104, "event_04");
		imageNames.put(105, "event_05");
		imageNames.put(106, "event_06");
		imageNames.put(301, "popup_01");
		imageNames.put(302, "popup_02");
		imageNames.put(303, "popup_03");
		imageNames.put(304, "popup_04");
		imageNames.put(305, "popup_05");
		imageNames.put(306, "popup_06");
		imageNames.put(307, "popup_07");
		imageNames.put(308, "popup_08");

		// Keys map many-to-one. Most chapter numbers come in pairs that share a title, such as
		// chapter_02 and chapter_03. The three chapter_12 variants share one title, and all ten
		// dead_list keys share a single title.
		chapterLabels = new HashMap();
		chapterLabels.put("chapter_00", "序章");
		chapterLabels.put("chapter_01", "序章");
		chapterLabels.put("chapter_02", "1日目");
		chapterLabels.put("chapter_03", "1日目");
		chapterLabels.put("chapter_04", "2日目");
		chapterLabels.put("chapter_05", "2日目");
		chapterLabels.put("chapter_06", "3日目");
		chapterLabels.put("chapter_07", "3日目");
		chapterLabels.put("chapter_08", "4日目");
		chapterLabels.put("chapter_09", "4日目");
		chapterLabels.put("chapter_10", "5日目");
		chapterLabels.put("chapter_11", "5日目");
		chapterLabels.put("chapter_12", "6日目");
		chapterLabels.put("chapter_12d", "6日目");
		chapterLabels.put("chapter_12d2", "6日目");
		chapterLabels.put("chapter_13", "7日目");
		chapterLabels.put("chapter_14", "エピローグ");
		// Each unlock key has its own distinct title, unlike the paired chapter keys and the
		// dead_list keys.
		chapterLabels.put("unlock_01", "断片集・旋律");
		chapterLabels.put("unlock_02", "断片集・戦慄");
		chapterLabels.put("unlock_03", "断片集・羨立");
		chapterLabels.put("unlock_04", "断片集・殲率");
		chapterLabels.put("unlock_05", "空が晴れていた場合");
		chapterLabels.put("dead_list_01","説教部屋");
		chapterLabels.put("dead_list_02","説教部屋");
		chapterLabels.put("dead_list_03","説教部屋");
		chapterLabels.put("dead_list_04","説教部屋");
		chapterLabels.put("dead_list_05","説教部屋");
		chapterLabels.put("dead_list_06","説教部屋");
		chapterLabels.put("dead_list_07","説教部屋");
		chapterLabels.put("dead_list_08","説教部屋");
		chapterLabels.put("dead_list_09","説教部屋");
		chapterLabels.put("dead_list_10","説教部屋");

	}

}
