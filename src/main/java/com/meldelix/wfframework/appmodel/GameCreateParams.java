/*
 * Holds a game id and a create type in public mutable fields; toString renders them as
 * "gameId=<id>,createType=<type>", and StringBuffer prints an unset field as "null".
 */
package com.meldelix.wfframework.appmodel;

public final class GameCreateParams {
	public String gameId;
	public String createType;
	
	public GameCreateParams(String gameId, String createType) {
		this.gameId = gameId;
		this.createType = createType;
	}
	
	@Override
	public final String toString() {
		StringBuffer ret = new StringBuffer();
		ret.append("gameId=").append(this.gameId).append(",");
		ret.append("createType=").append(this.createType);
		return ret.toString();
	}
}
