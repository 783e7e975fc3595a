/*
 * Collects file entries hit by a search, their integer ids and suggested entries in three lists.
 * The getters return those same live lists, and each add method skips null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SearchResultHolder {
	private List<FileMapEntry> hitItems = null;
	private List<Integer> hitIds = null;
	private List<FileMapEntry> suggestItems = null;

	/**
	 * Creating the lists here means every instance starts with empty, non-null lists.
	 */
	public SearchResultHolder() {
		hitItems = new ArrayList<FileMapEntry>();
		hitIds = new ArrayList<Integer>();
		suggestItems = new ArrayList<FileMapEntry>();
	}

	/**
	 * @return the hitItems
	 */
	public List<FileMapEntry> getHitItems() {
		return hitItems;
	}

	/**
	 * @return the hitIds
	 */
	public List<Integer> getHitIds() {
		return hitIds;
	}

	/**
	 * @return the suggestItems
	 */
	public List<FileMapEntry> getSuggestItems() {
		return suggestItems;
	}

	public void addHitItem(FileMapEntry item) {
		if (item != null)
			hitItems.add(item);
	}

	public void addHitId(Integer id) {
		if (id != null)
			hitIds.add(id);
	}

	public void addSuggestItem(FileMapEntry item) {
		if (item != null)
			suggestItems.add(item);
	}
}
