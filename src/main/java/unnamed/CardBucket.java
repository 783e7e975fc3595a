/*
 * A single keyed map of card descriptions. getCard casts to whatever type the caller asks for, so
 * a wrong type fails at the caller's assignment rather than here; putting an existing key replaces
 * the card.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.BaseCardDescInfo;

import java.util.HashMap;
import java.util.Map;

class CardBucket {
    private Map<String, BaseCardDescInfo> cards = new HashMap<>();

    @SuppressWarnings("unchecked")
    <T extends BaseCardDescInfo> T getCard(String key) {
        BaseCardDescInfo o = cards.get(key);
        if (o != null) {
            return (T) o;
        }
        return null;
    }

    <T extends BaseCardDescInfo> void putCard(String key, T card) {
        cards.put(key, card);
    }
}
