// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.gamedata.bean;

/** Base of the Gson models that describe one card of the game list. */
public class BaseCardDescInfo {
}
