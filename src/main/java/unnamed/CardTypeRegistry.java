/*
 * A static initialiser registers converters for ten card view types with CardLayoutRegistry. It
 * runs the first time this class is initialised, for example when cardTypes is first read; until
 * then fillLayout finds no converter for these types and skips them.
 */
package unnamed;

public class CardTypeRegistry {

    static {
        CardLayoutRegistry.registerLoader("banner", new BannerConverter());
        CardLayoutRegistry.registerLoader("card_three_one", new GameGridConverter());
        CardLayoutRegistry.registerLoader("tabs", new TabsConverter());
        CardLayoutRegistry.registerLoader("sub_tab", new TabStubConverter());
        CardLayoutRegistry.registerLoader("card_video", new VideoCardConverter());
        CardLayoutRegistry.registerLoader("ranking", new RankCardConverter());
        CardLayoutRegistry.registerLoader("card_reward", new RewardCardConverter());
        CardLayoutRegistry.registerLoader("card_half", new PlainCardConverter());
        CardLayoutRegistry.registerLoader("card_search", new DefaultCardConverter());
        CardLayoutRegistry.registerLoader("card_game_list", new GameCardConverter());

    }

    /**
     * Twelve type names, including card_recent_play and flow_ad, for which the static block above
     * registers no converter.
     */
    public static final String[] cardTypes = {
            "card_three_one",
            "tabs",
            "card_recent_play",
            "flow_ad",
            "banner",
            "sub_tab",
            "card_video",
            "card_half",
            "ranking",
            "card_reward",
            "card_search",
            "card_game_list"
    };

}
