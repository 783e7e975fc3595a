package com.priravan.market.model;

/**
 * A push that asks the client to run a command (such as MARKET_UPDATE); the push text is the
 * command's argument.
 */
public class CommandPushInfo extends PushInfo {
    private String mCommand;

    public CommandPushInfo(long pushId, int type, String command, String pushInfo) {
        super(pushId, type, true, pushInfo);
        this.mCommand = command;
    }

    public String getCommand() {
        return mCommand;
    }
}
