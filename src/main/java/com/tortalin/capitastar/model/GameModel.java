package com.tortalin.capitastar.model;

/**
 * One row of the games list. Gson fills game_id, game, enabled and blocked from the "games"
 * array; top_score, ranking, players and icon are set locally.
 */
public class GameModel {
	private int game_id;
	private String game;
	private int top_score;
	private int ranking;
	private int players;
	private int icon;
	private boolean blocked;
	/**
	 * 1 = listed, 0 = hidden.
	 */
	private int enabled;

	public int getGame_id() { return game_id; }
	public void setGame_id(int game_id) { this.game_id = game_id; }

	public String getGame() { return game; }
	public void setGame(String game) { this.game = game; }

	public int getTop_score() { return top_score; }
	public void setTop_score(int top_score) { this.top_score = top_score; }

	public int getRanking() { return ranking; }
	public void setRanking(int ranking) { this.ranking = ranking; }

	public int getPlayers() { return players; }
	public void setPlayers(int players) { this.players = players; }

	public int getIcon() { return icon; }
	public void setIcon(int icon) { this.icon = icon; }

	public boolean isBlocked() { return blocked; }
	public void setBlocked(boolean blocked) { this.blocked = blocked; }

	public int getEnabled() { return enabled; }
	public void setEnabled(int enabled) { this.enabled = enabled; }
}
