/*
 * Holds a gift list's title alongside a list of GiftInfo that starts empty rather than null.
 */
package unnamed;

import com.priravan.market.model.GiftInfo;

import java.util.ArrayList;
import java.util.List;

public class GiftListInfo extends AppBaseInfo2 {
	
	private String title;
	
	private List<GiftInfo> gifts = new ArrayList<GiftInfo>();

	public String getTitle() {
		return title;
	}
	
}
