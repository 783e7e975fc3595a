// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.gamedata.bean;

/** The host app's look settings for the game list. */
public class GameUISettingInfo {
}
